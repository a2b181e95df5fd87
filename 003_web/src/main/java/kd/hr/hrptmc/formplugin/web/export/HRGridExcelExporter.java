/*
 * Writes report headers and body rows into a streamed Excel workbook, one sheet at a time and one
 * page of rows per call. A caller runs initIndex for a sheet and sets options such as tree
 * display, sequence column, summary level and index-field formats. It then calls export for each
 * page, with loopTimes and size describing the earlier pages. On the first page the nested header
 * is written as keys, merged where equal keys meet, sized and then replaced by captions; body rows
 * follow, either flat or as a tree whose ancestors fill level columns. Cell styles are cached by a
 * text key and shared across pages, and each export ends by flushing rows out of memory.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.google.common.collect.Maps;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * 列表组件导出Excel
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HRGridExcelExporter implements IHRExporter {
	private static final Log log = LogFactory.getLog(HRGridExcelExporter.class);
	// Not a HorizontalAlignment constant, so getAlignment maps it to GENERAL through its catch; it
	// also becomes part of style cache keys.
	private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
	// Matches a whole plain decimal such as -12 or 3.50; an exponent, a grouping comma or a
	// leading plus fails, and the value is then written as text.
	private static final Pattern decimalPat = Pattern.compile("^(-?\\d+)(\\.\\d+)?$");
	/**
	 * Excel最大行号
	 */
	private static final int MAX_ROW_INDEX = 1048576;

	/**
	 * 序号列头
	 */
	private String seqHeadName = ResManager.loadKDString("序号", "HRGridExcelExporter_21", "hrmp-hrptmc-formplugin");
	/**
	 * 树形结构中层级符号
	 */
	private final String levelTree = ResManager.loadKDString("级", "HRGridExcelExporter_01", "hrmp-hrptmc-formplugin");

	private SXSSFWorkbook wb;
	/**
	 * 循环页数，第一页需要处理表头
	 */
	private int loopTimes;

	// Row offset left by earlier pages; export adds the header height to it.
	private int size;
	/***
	 * 树形展示的层次
	 */
	private Integer summaryLevel;
	/***
	 * 是否树形展示
	 */
	private boolean isTreeShow;
	/***
	 * 是否需要序号列
	 */
	private boolean showSeq;
	/**积木报表配置信息*/
	private ReportManageConfigInfo reportManageConfigInfo;
	/**指标字段与数字格式的映射*/
	private Map<String, String> allIndexField;

	// Per column code, the decimal places chosen by buildDataFormat, or null when the column's
	// first value was not a plain decimal; setAllIndexField empties it.
	private Map<String, Integer> decimalLengthMap = Maps.newHashMapWithExpectedSize(16);

	// When set, every body row is styled as a subtotal and gets no sequence number, whatever its
	// own mark says.
	private boolean isTotal;

	/**
	 * 行序号，开启序号列时自增，默认从1开始
	 */
	private int dataSeq = 1;
	/**
	 * 设置表头列宽时的列序号
	 */
	private int headColIndex;
	// Next body column in the row being written; each body row resets it, and tree rows move it
	// past the level columns.
	private int cellIndex;
	// Next header column; once the header is built it equals the header width, which
	// getTableHeadCells and renameTableHeadCells use as their column count.
	private int colIndex;
	// Next sheet row for body data; it keeps growing across pages and across child rows.
	private int rowIndex;

	/**
	 * 树形结构头部行容器
	 */
	private List<SXSSFRow> headRows;
	/**
	 * 树形结构中字段别名映射为显示文本
	 */
	private Map<String, String> keyCaptionMap = Maps.newHashMapWithExpectedSize(16);

	/**
	 * 单元格样式缓存，按样式键复用
	 */
	private Map<String, XSSFCellStyle> textStyles = Maps.newHashMapWithExpectedSize(16);
	/**
	 * 自定义内联样式
	 */
	private Map<String, ReportStyleInfo> cellStyleMap = Maps.newHashMapWithExpectedSize(16);

	// A window of -1 turns off automatic flushing, so rows stay in memory until flushRows runs;
	// the header code relies on this because it reads and rewrites earlier rows with sheet.getRow.
	// Temporary files written by a flush are compressed.
	public HRGridExcelExporter() {
		wb = new SXSSFWorkbook(-1);
		wb.setCompressTempFiles(true);
	}

	// Must run before export for the same sheet name, because export finds the sheet by name, and
	// POI rejects a name already in the workbook. Only the position counters and header rows are
	// reset; keyCaptionMap, the style caches and dataSeq carry over.
	@Override
	public void initIndex(String sheetName) {
		colIndex = 0;
		rowIndex = 0;
		cellIndex = 0;
		headColIndex = 0;
		headRows = new ArrayList<>();
		wb.createSheet(sheetName);
	}

	// Returns null on every path; the output is the workbook itself, reached through getWb.
	@Override
	public String export(ReportHeadInfo reportHeadInfo, List<ReportBodyRowInfo> data, String sheetName) throws IOException {
		if (data == null) {
			return null;
		}
		if (reportHeadInfo == null || CollectionUtils.isEmpty(reportHeadInfo.getHf())) {
			return null;
		}
		SXSSFSheet sheet = wb.getSheet(sheetName);
		// Only the first page builds the header; later pages rely on the headRows and caption map
		// it filled.
		if (getLoopTimes() == 0) {
			createTreeHeadColumn(wb, sheet, reportHeadInfo, 0);
		}
		// Body rows start below the header rows plus the size rows placed by earlier pages, as set
		// through setSize.
		// A tree writes child rows that size does not count, so rows never go back over written ones.
		rowIndex = Math.max(rowIndex, headRows.size() + getSize());
		// Top-level tree rows start with an empty ancestor map, so they show nothing in the level
		// columns before their own depth.
		if (isTreeShow) {
			Map<Integer, ReportBodyCellInfo> treeData = Maps.newHashMapWithExpectedSize(16);
			createTreeBodyColumn(wb, sheet, reportHeadInfo.getHf(), data, 0, treeData);
		} else {
			createBodyColumn(wb, sheet, reportHeadInfo.getHf(), data);
		}
		// Merging compares keys rather than captions, so it must come before renaming, and both
		// read header rows with sheet.getRow, so both must come before flushRows takes the rows
		// out of memory.
		if (getLoopTimes() == 0) {
			adjustTreeColumnWidth(sheet, reportHeadInfo.getHf());
			mergeTableHead(sheet);
			renameTableHeadCells(sheet);
		}
		// Rows written out here can no longer be read or rewritten, so later pages may only write
		// below them.
		sheet.flushRows();
		return null;
	}

	private void createTreeHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, ReportHeadInfo reportHeadInfo, int rowIndex) {
		List<ReportHeadRowInfo> hf = reportHeadInfo.getHf();
		if (CollectionUtils.isEmpty(hf)) {
			return;
		}
		// Body cells look up their inline styles in this map too, so pages after the first depend
		// on this call from the first page.
		cellStyleMap = reportHeadInfo._getStyleMap();
		createTreeHeadColumn(wb, sheet, hf, reportHeadInfo.getHs(), rowIndex);
	}

	// Walks the header tree depth first, writing each column's key at the row for its depth and
	// advancing colIndex only at leaves, so a parent cell sits above its first child. Example:
	// leaf A then parent B with child b gives row 0 as A, B1 and row 1 as A, b, where setTempCell
	// copied A down and B got colIndex 1 appended.
	private void createTreeHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> columns, ReportStyleInfo hs, int rowIndex) {
		for (ReportHeadRowInfo col : columns) {
			SXSSFRow row;
			// headRows gains one row per new depth; a later branch at the same depth reuses that
			// row.
			if (rowIndex >= headRows.size()) {
				row = getRow(sheet, rowIndex);
				headRows.add(row);
			} else {
				row = headRows.get(rowIndex);
			}
			// The sequence header goes in column 0 of the first row reached; setTempCell later
			// copies it down into deeper rows so it merges vertically.
			if (showSeq && colIndex == 0) {
				SXSSFCell cell = row.createCell(colIndex);
				keyCaptionMap.put(seqHeadName, seqHeadName);
				cell.setCellValue(new XSSFRichTextString(seqHeadName));
				cell.setCellType(CellType.STRING);
				cell.setCellStyle(getHeadColumnStyle(wb, hs, col.getAlign()));
				colIndex++;
			}
			String fieldKey = col.getCodeAlias();
			if (col.getHasChildren()) {
				fieldKey = fieldKey + colIndex;
			}
			// Emits one column per tree level before the regular columns, but only while colIndex
			// is still below summaryLevel (after the sequence column).
			if (isTreeShow && summaryLevel != null && summaryLevel > 0 && summaryLevel + seqCols() > colIndex) {
				while (summaryLevel + seqCols() > colIndex) {
					// Each pass prepends colIndex to the previous key, keeping level keys unique;
					// the caption numbers levels from 1 after the sequence column, so with showSeq
					// the level column at colIndex 1 is captioned 1 plus the level marker and the
					// name.
					fieldKey = colIndex + fieldKey;
					// Before writing at colIndex, fills empty cells to the left in this row and
					// stretches upper header rows across the new column so parents span it.
					setTempCell(sheet, rowIndex);

					SXSSFCell cell = row.createCell(colIndex);
					keyCaptionMap.put(fieldKey, col.getName() == null ? "" : (colIndex + 1 - seqCols()) + levelTree + col.getName());
					cell.setCellValue(new XSSFRichTextString(fieldKey));
					cell.setCellType(CellType.STRING);
					cell.setCellStyle(getHeadColumnStyle(wb, hs, col.getAlign()));
					if (isHasChildren(col)) {
						List<ReportHeadRowInfo> children = col.getChildren();
						createTreeHeadColumn(wb, sheet, children, hs, rowIndex + 1);
					} else {
						// A leaf at a shallower depth copies its key into every deeper row already
						// present, so the vertical merge later spans the full header height.
						int r = rowIndex;
						while (r < this.headRows.size() - 1) {
							row = this.headRows.get(++r);
							copyCell(sheet.getRow(r - 1).getCell(colIndex), row.createCell(colIndex));
						}
						colIndex++;
					}
				}
			} else {
				setTempCell(sheet, rowIndex);

				SXSSFCell cell = row.createCell(colIndex);
				keyCaptionMap.put(fieldKey, col.getName() == null ? "" : col.getName());
				cell.setCellValue(new XSSFRichTextString(fieldKey));
				cell.setCellType(CellType.STRING);
				cell.setCellStyle(getHeadColumnStyle(wb, hs, col.getAlign()));
				if (isHasChildren(col)) {
					List<ReportHeadRowInfo> children = col.getChildren();
					createTreeHeadColumn(wb, sheet, children, hs, rowIndex + 1);
				} else {
					int r = rowIndex;
					while (r < this.headRows.size() - 1) {
						row = this.headRows.get(++r);
						copyCell(sheet.getRow(r - 1).getCell(colIndex), row.createCell(colIndex));
					}
					colIndex++;
				}
			}
		}
	}

	// The sequence column stands before the tree level columns.
	private int seqCols() {
		return showSeq ? 1 : 0;
	}

	// A flagged column with a null or empty child list is treated as a leaf.
	private boolean isHasChildren(ReportHeadRowInfo col) {
		return col.getHasChildren() && col.getChildren() != null && col.getChildren().size() > 0;
	}

	// Writes each non-empty row at the next rowIndex, and through setTreeRowData its children
	// right after it, so each subtree's rows stay together. cellIndexStart is the tree depth,
	// which is also the level column that takes the row's first-column value; the return value is
	// the next free row.
	protected int createTreeBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> cols, List<ReportBodyRowInfo> data, int cellIndexStart, Map<Integer, ReportBodyCellInfo> treeData) {
		SXSSFRow row = null;
		for (ReportBodyRowInfo rowData : data) {
			if (CollectionUtils.isEmpty(rowData.getR())) {
				continue;
			}
			row = getRow(sheet, rowIndex++);
			cellIndex = 0;
			setTreeRowData(wb, sheet, row, rowData, cols, cellIndexStart, treeData);
		}
		return rowIndex;
	}

	protected void setTreeRowData(SXSSFWorkbook wb, SXSSFSheet sheet, SXSSFRow row, ReportBodyRowInfo rowData, List<ReportHeadRowInfo> columns, int cellIndexStart, Map<Integer, ReportBodyCellInfo> treeData) {
		// Regular columns begin after the level columns: with summaryLevel 2 and no sequence
		// column they start at 2, and the sequence column pushes them to 3 through the increment
		// in the loop below.
		cellIndex = summaryLevel != null ? summaryLevel + cellIndex : cellIndex;
		if (CollectionUtils.isEmpty(rowData.getR())) {
			return;
		}
		// The mark counts only when its value's text parses as true, ignoring case; a missing mark
		// counts as false, and isTotal makes every row a subtotal.
		ReportBodyCellInfo bodyCellInfo = rowData.getR().stream().filter(cellInfo -> "kingdeeSubtotalMark".equalsIgnoreCase(cellInfo.getK())).findFirst().orElseGet(ReportBodyCellInfo::new);
		Boolean subTotalMark = Boolean.parseBoolean(bodyCellInfo.getV() != null ? bodyCellInfo.getV().toString() : "false") || isTotal;
		if (summaryLevel != null) {
			int j = 0;
			// Fills level columns from treeData, which holds ancestor first-column cells keyed by
			// depth; a depth with no entry, including this row's own, gets an empty cell that
			// setRowDataCol then fills. j shifts every level cell right by one when the sequence
			// column takes column 0.
			for (int i = 0; i <= summaryLevel; i++) {
				if (showSeq && i == 0) {
					SXSSFCell cell = row.createCell(i);
					setSeqCellValueAndStyle(wb, cell, subTotalMark);
					cellIndex++;
					j = 1;
				}
				SXSSFCell cell = row.createCell(i + j);
				ReportBodyCellInfo info = treeData.get(i);
				cell.setCellValue(info != null && StringUtils.isNotBlank(info.getV()) ? info.getV().toString() : null);
				setCellStyle(cell, info, HRGridExcelExporter.CELLSTYLE_ALIGN_DEFAULT, subTotalMark, null);
			}
		}
		this.setRowDataCol(wb, row, rowData.getR(), columns, subTotalMark, cellIndexStart);
		// A children entry holding a List is taken as the child rows; any other value, or none,
		// ends the recursion.
		ReportBodyCellInfo children = rowData.getR().stream().filter(cellInfo -> "children".equalsIgnoreCase(cellInfo.getK())).findFirst().orElseGet(ReportBodyCellInfo::new);
		Object childrenList = children.getV();
		if (childrenList instanceof List) {
			List<ReportBodyRowInfo> childrenData = (List<ReportBodyRowInfo>) childrenList;
			Map<Integer, ReportBodyCellInfo> childrenTreeData = Maps.newHashMapWithExpectedSize(16);
			// Each child level gets a copy of the ancestors plus this row's first-column cell at
			// this depth, so siblings never see each other's values. Example: a top row X with
			// child Y writes the child row with X in level column 0 and Y in level column 1.
			childrenTreeData.putAll(treeData);
			ReportBodyCellInfo parentCellInfo = rowData.getR().stream().filter(cellInfo -> columns.get(0).getCodeAlias().equalsIgnoreCase(cellInfo.getK())).findFirst().orElseGet(ReportBodyCellInfo::new);
			childrenTreeData.put(cellIndexStart, parentCellInfo);
			cellIndexStart++;
			createTreeBodyColumn(wb, sheet, columns, childrenData, cellIndexStart, childrenTreeData);
		}
	}

	// Like setRowData, except that the first top-level column goes into its level column instead
	// of a new cell; nested parent columns fall back to setRowData, which keeps advancing the
	// shared cellIndex.
	protected void setRowDataCol(SXSSFWorkbook wb, SXSSFRow row, List<ReportBodyCellInfo> rowData, List<ReportHeadRowInfo> columns, Boolean subTotalMark, int cellIndexStart) {
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			ReportHeadRowInfo col = columns.get(i);
			if (isHasChildren(col)) {
				setRowData(wb, row, rowData, col.getChildren(), subTotalMark);
			} else {
				SXSSFCell cell;
				if (i == 0) {
					// The first column reuses the cell at index cellIndexStart (after the sequence
					// column) made by the level loop. If no cell exists there, getCell returns null and setCellValueAndStyle
					// writes nothing.
					cell = row.getCell(cellIndexStart + seqCols());
				} else {
					cell = row.createCell(cellIndex);
					cellIndex++;
				}
				setCellValueAndStyle(wb, cell, col, rowData, subTotalMark);
			}
		}
	}

	// Flat layout with one sheet row per data row and columns in header leaf order; a row with no
	// cells still takes a sheet row, unlike in the tree layout.
	protected int createBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> cols, List<ReportBodyRowInfo> data) {
		SXSSFRow row = null;
		for (ReportBodyRowInfo rowData : data) {
			row = getRow(sheet, rowIndex++);
			ReportBodyCellInfo bodyCellInfo = rowData.getR().stream().filter(cellInfo -> "kingdeeSubtotalMark".equalsIgnoreCase(cellInfo.getK())).findFirst().orElseGet(ReportBodyCellInfo::new);
			Boolean subTotalMark = Boolean.parseBoolean(bodyCellInfo.getV() != null ? bodyCellInfo.getV().toString() : "false") || isTotal;
			cellIndex = 0;
			this.setRowData(wb, row, rowData.getR(), cols, subTotalMark);
		}
		return rowIndex;
	}

	// Recurses through parent columns so only leaves become cells, left to right; because
	// cellIndex is shared, the sequence cell is added only when a row's first leaf is about to go
	// into column 0.
	protected void setRowData(SXSSFWorkbook wb, SXSSFRow row, List<ReportBodyCellInfo> rowData, List<ReportHeadRowInfo> columns, Boolean subTotalMark) {
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			ReportHeadRowInfo col = columns.get(i);
			if (isHasChildren(col)) {
				setRowData(wb, row, rowData, col.getChildren(), subTotalMark);
			} else {
				if (showSeq && cellIndex == 0) {
					SXSSFCell cell = row.createCell(cellIndex);
					setSeqCellValueAndStyle(wb, cell, subTotalMark);
					cellIndex++;
				}
				SXSSFCell cell = row.createCell(cellIndex);
				setCellValueAndStyle(wb, cell, col, rowData, subTotalMark);
				cellIndex++;
			}
		}
	}

	// Subtotal rows get no number, so dataSeq counts only ordinary rows, and since it lives across
	// pages the numbering runs on from page to page.
	protected void setSeqCellValueAndStyle(SXSSFWorkbook wb, SXSSFCell cell, Boolean subTotalMark) {
		if (cell == null) {
			return;
		}
		if (!subTotalMark) {
			cell.setCellValue(dataSeq);
			dataSeq++;
		}
		cell.setCellStyle(subTotalMark ? getSubTotalStyle(wb, HRGridExcelExporter.CELLSTYLE_ALIGN_DEFAULT, null) : getTextStyle(wb, HRGridExcelExporter.CELLSTYLE_ALIGN_DEFAULT, null));
	}

	// Matches the body cell by the column's codeAlias, ignoring case; a missing cell acts as a
	// null value. A value becomes a numeric cell only when buildDataFormat returns a decimal
	// length; otherwise it is written as text, or left empty when blank.
	protected void setCellValueAndStyle(SXSSFWorkbook wb, SXSSFCell cell, ReportHeadRowInfo col, List<ReportBodyCellInfo> rowData, Boolean subTotalMark) {
		ReportBodyCellInfo bodyCellInfo = rowData.stream().filter(cellInfo -> col.getCodeAlias().equalsIgnoreCase(cellInfo.getK())).findFirst().orElseGet(ReportBodyCellInfo::new);
		Object value = bodyCellInfo.getV();
		if (cell == null) {
			return;
		}
		Integer decimalLength = buildDataFormat(col, value);
		setCellStyle(cell, bodyCellInfo, col.getAlign(), subTotalMark, decimalLength);
		if (null == decimalLength) {
			cell.setCellValue(StringUtils.isBlank(value) ? null : value.toString());
		} else {
			// The format is set on the cached style object, so every cell sharing that style key
			// gets it; the key includes the decimal length, and formats derived for one length are
			// identical.
			cell.getCellStyle().setDataFormat(wb.createDataFormat().getFormat(allIndexField.get(col.getCode())));
			// parseDouble cannot fail here, since a non-null length is returned only for values
			// matching decimalPat.
			double cellValue = Double.parseDouble(value.toString());
			cell.setCellValue(cellValue);
		}

	}

	// Does nothing for an empty string. The string must be plain Base64, since Base64.getDecoder
	// rejects a data-URI prefix or line breaks with an IllegalArgumentException; the bytes are
	// added as a JPEG picture and the sheet is flushed afterwards, as in export.
	@Override
	public void drawPic(String sheetName, String base64Image, int col, int row, int colEnd, int rowEnd) throws IOException {
		if (HRStringUtils.isEmpty(base64Image)) {
			return;
		}
		SXSSFSheet sheet = wb.getSheet(sheetName);
		drawPic(this.wb, sheet, base64Image, col, row, colEnd, rowEnd);
		sheet.flushRows();
	}

	private void drawPic(SXSSFWorkbook wb, SXSSFSheet sheet, String base64Image, int col, int row, int colEnd, int rowEnd) {
		Drawing<?> drawing = sheet.createDrawingPatriarch();
		byte[] imageBytes = Base64.getDecoder().decode(base64Image);
		// The row and rowEnd arguments fill the row positions of createAnchor, with no offsets
		// inside cells.
		ClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, col, row, colEnd, rowEnd);
		drawing.createPicture(anchor, wb.addPicture(imageBytes, SXSSFWorkbook.PICTURE_TYPE_JPEG));
	}

	// Returns null for text output, or the decimal places for a numeric column; only columns
	// listed in allIndexField by code or alias qualify, so that map must be set before any
	// non-blank value arrives. The first qualifying value fixes the format from its digits: 12.345
	// gives 0.000 plus an underscore-space pad and length 3, and -7 gives 0 with the pad and
	// length 0; the result replaces the column's entry in allIndexField under its code.
	private Integer buildDataFormat(ReportHeadRowInfo col, Object value) {
		Integer decimalLength = null;
		if (StringUtils.isBlank(value) || "--".equalsIgnoreCase(value.toString().trim())) {
			return decimalLength;
		}
		if (allIndexField.containsKey(col.getCode()) || allIndexField.containsKey(col.getCodeAlias())) {
			// The result is cached per column code, so later plain decimals reuse the first value's
			// precision; any other later value is written as text.
			if (decimalLengthMap.containsKey(col.getCode())) {
				return decimalPat.matcher(value.toString()).find() ? decimalLengthMap.get(col.getCode()) : null;
			}
			if (!decimalPat.matcher(value.toString()).find()) {
				// A first value that is not a plain decimal caches null, so the column stays text
				// for later numeric values too, until setAllIndexField clears the cache.
				decimalLengthMap.put(col.getCode(), decimalLength);
				return decimalLength;
			}
			StringBuilder numberFormat = new StringBuilder("0");
			String[] num = value.toString().split("\\.");
			if (num.length == 2) {
				numberFormat.append(".");
				for (int i = 0; i < num[1].length(); i++) {
					numberFormat.append("0");
				}
				decimalLength = num[1].length();
			} else {
				decimalLength = 0;
			}
			numberFormat.append("_ ");
			allIndexField.put(col.getCode(), numberFormat.toString());
			decimalLengthMap.put(col.getCode(), decimalLength);
		}
		return decimalLength;
	}

	// A body cell with key amount and style 2 uses the head style amount_2 when that entry exists;
	// a subtotal row takes the subtotal style instead of either the inline or the plain one.
	private void setCellStyle(SXSSFCell cell, ReportBodyCellInfo bodyCellInfo, String align, Boolean subTotalMark, Integer decimalLength) {
		if (bodyCellInfo != null && StringUtils.isNotBlank(bodyCellInfo.getS()) && cellStyleMap.containsKey(bodyCellInfo.getK() + "_" + bodyCellInfo.getS())) {
			cell.setCellStyle(subTotalMark ? getSubTotalStyle(wb, align, decimalLength) : getCustomTextStyle(wb, cellStyleMap.get(bodyCellInfo.getK() + "_" + bodyCellInfo.getS()), align, decimalLength));
		} else {
			cell.setCellStyle(subTotalMark ? getSubTotalStyle(wb, align, decimalLength) : getTextStyle(wb, align, decimalLength));
		}
	}

	private static void setCommonStyle(CellStyle cellStyle) {
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
	}

	// The cache key joins TEXT_, the alignment, the decimal length (null written as text) and any
	// background, colour, font style and weight, so equal settings reuse one CellStyle and new
	// ones are made only on a miss. Text format @ is set only without a decimal length, leaving
	// numeric styles for setCellValueAndStyle to format.
	private CellStyle getCustomTextStyle(SXSSFWorkbook wb, ReportStyleInfo styleInfo, String align, Integer decimalLength) {
		StringBuilder style = new StringBuilder("TEXT_");
		style.append(align);
		style.append(decimalLength);
		if (styleInfo != null) {
			if (StringUtils.isNotBlank(styleInfo.getBg())) {
				style.append(styleInfo.getBg());
			}
			if (StringUtils.isNotBlank(styleInfo.getC())) {
				style.append(styleInfo.getC());
			}
			if (StringUtils.isNotBlank(styleInfo.getFs())) {
				style.append(styleInfo.getFs());
			}
			if (StringUtils.isNotBlank(styleInfo.getFw())) {
				style.append(styleInfo.getFw());
			}
		}
		XSSFCellStyle cs = textStyles.get(style.toString());
		if (cs == null) {
			cs = (XSSFCellStyle) wb.createCellStyle();
			setCommonStyle(cs);
			if (null == decimalLength) {
				cs.setDataFormat(wb.createDataFormat().getFormat("@"));
			}
			cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			cs.setAlignment(getAlignment(align));
			setCustomStyle(styleInfo, cs);
			textStyles.put(style.toString(), cs);
		}
		return cs;
	}

	// Cached like getTextStyle under a SUBTOTAL_ prefix, with a solid yellow fill added.
	private CellStyle getSubTotalStyle(SXSSFWorkbook wb, String align, Integer decimalLength) {
		if (StringUtils.isBlank(align)) {
			align = HRGridExcelExporter.CELLSTYLE_ALIGN_DEFAULT;
		}
		String style = "SUBTOTAL_" + align + decimalLength;
		XSSFCellStyle cs = textStyles.get(style);
		if (cs == null) {
			cs = (XSSFCellStyle) wb.createCellStyle();
			setCommonStyle(cs);
			cs.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
			cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			if (null == decimalLength) {
				cs.setDataFormat(wb.createDataFormat().getFormat("@"));
			}
			cs.setAlignment(getAlignment(align));
			textStyles.put(style, cs);
		}
		return cs;
	}

	// Key examples: align center with two decimals gives TEXT_center2, and a blank align for a
	// text value gives TEXT_defaultnull.
	private CellStyle getTextStyle(SXSSFWorkbook wb, String align, Integer decimalLength) {
		if (StringUtils.isBlank(align)) {
			align = HRGridExcelExporter.CELLSTYLE_ALIGN_DEFAULT;
		}
		String style = "TEXT_" + align + decimalLength;
		XSSFCellStyle cs = textStyles.get(style);
		if (cs == null) {
			cs = (XSSFCellStyle) wb.createCellStyle();
			setCommonStyle(cs);
			if (null == decimalLength) {
				cs.setDataFormat(wb.createDataFormat().getFormat("@"));
			}
			cs.setAlignment(getAlignment(align));
			textStyles.put(style, cs);
		}
		return cs;
	}

	// Any non-blank text is upper-cased and looked up as an enum name, so center gives CENTER,
	// while default or an unknown word throws inside valueOf and falls back to GENERAL.
	private HorizontalAlignment getAlignment(String align) {
		if (StringUtils.isBlank(align)) {
			return HorizontalAlignment.LEFT;
		} else {
			try {
				return HorizontalAlignment.valueOf(align.toUpperCase());
			} catch (Throwable e) {
				return HorizontalAlignment.GENERAL;
			}
		}
	}

	// Runs before a header cell is written at colIndex: in every upper header row it copies the
	// cell at colIndex - 1 into an empty colIndex, so a parent's key spreads over each new child
	// column.
	private void setTempCell(SXSSFSheet sheet, int rowIndex) {
		SXSSFRow row = sheet.getRow(rowIndex);
		setTempCell(sheet, row, rowIndex, colIndex - 1);
		for (int i = 0; i < rowIndex; i++) {
			SXSSFRow r = this.headRows.get(i);
			SXSSFCell cell = r.getCell(colIndex);
			if (cell == null) {
				copyCell(r.getCell(colIndex - 1), r.createCell(colIndex));
			}
		}
	}

	// Moving left from colIndex, copies the key from the row above into each empty cell and stops
	// at the first cell that already exists or at column 0; row 0 has no row above and is left
	// alone.
	private void setTempCell(SXSSFSheet sheet, SXSSFRow row, int rowIndex, int colIndex) {
		if (rowIndex == 0 || colIndex < 0) {
			return;
		}
		SXSSFCell cell = row.getCell(colIndex);
		if (cell == null && colIndex >= 0) {
			copyCell(sheet.getRow(rowIndex - 1).getCell(colIndex), row.createCell(colIndex));
			if (colIndex > 0) {
				setTempCell(sheet, row, rowIndex, colIndex - 1);
			}
		}
	}

	// Both cells must exist and the source must hold a string, since getStringCellValue is called
	// on it, as header cells are written.
	private void copyCell(SXSSFCell cell, SXSSFCell newCell) {
		newCell.setCellValue(cell.getStringCellValue());
		newCell.setCellType(cell.getCellType());
		newCell.setCellStyle(cell.getCellStyle());
	}

	// Cached under HEAD_TEXT_ plus the alignment and header style fields. The grey fill remains
	// only when hs is null, because setCustomStyle replaces it with the configured background or
	// white.
	private CellStyle getHeadColumnStyle(SXSSFWorkbook wb, ReportStyleInfo hs, String align) {
		StringBuilder style = new StringBuilder("HEAD_TEXT_");
		style.append(align);
		if (hs != null) {
			if (StringUtils.isNotBlank(hs.getBg())) {
				style.append(hs.getBg());
			}
			if (StringUtils.isNotBlank(hs.getC())) {
				style.append(hs.getC());
			}
			if (StringUtils.isNotBlank(hs.getFs())) {
				style.append(hs.getFs());
			}
			if (StringUtils.isNotBlank(hs.getFw())) {
				style.append(hs.getFw());
			}
		}
		XSSFCellStyle headColumnStyle = textStyles.get(style.toString());
		if (headColumnStyle == null) {
			headColumnStyle = (XSSFCellStyle) wb.createCellStyle();
			setCommonStyle(headColumnStyle);
			headColumnStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
			headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			headColumnStyle.setAlignment(getAlignment(align));
			headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			headColumnStyle.setHidden(false);
			setCustomStyle(hs, headColumnStyle);
			textStyles.put(style.toString(), headColumnStyle);
		}
		return headColumnStyle;
	}

	// Runs only on a style cache miss, so each cached style gets its own font. Only the words
	// italic and bold, case ignored, switch those flags, and the font name comes from a localized
	// resource string.
	private void setCustomStyle(ReportStyleInfo hs, XSSFCellStyle cs) {
		if (hs == null || cs == null) {
			return;
		}
		if (StringUtils.isNotEmpty(hs.getBg())) {
			cs.setFillForegroundColor(transferColumnColor(hs.getBg()));
		} else {
			cs.setFillForegroundColor(IndexedColors.WHITE1.getIndex());
		}
		XSSFFont font = (XSSFFont) wb.createFont();
		if (StringUtils.isNotEmpty(hs.getC())) {
			font.setColor(transferColumnColor(hs.getC()));
		}
		if (StringUtils.isNotEmpty(hs.getFs()) && "italic".equalsIgnoreCase(hs.getFs())) {
			font.setItalic(true);
		}
		if (StringUtils.isNotEmpty(hs.getFw()) && "bold".equalsIgnoreCase(hs.getFw())) {
			font.setBold(true);
		}
		font.setFontName(ResManager.loadKDString("宋体", "HRGridExcelExporter_23", "hrmp-hrptmc-formplugin"));
		cs.setFont(font);
	}

	// Reads the four comma-separated numbers inside the parentheses of a value such as rgba(255,
	// 0, 0, 1) as red, green, blue and alpha; alpha is rounded to a whole number, so 0.4 becomes
	// 0, and java.awt.Color reads it on a 0 to 255 scale.
	private XSSFColor transferColumnColor(String color) {
		if (StringUtils.isBlank(color)) {
			return null;
		}
		String[] rgba = color.substring(color.indexOf("(") + 1, color.indexOf(")")).split(",");
		return new XSSFColor(new Color(Integer.parseInt(rgba[0].trim()), Integer.parseInt(rgba[1].trim()), Integer.parseInt(rgba[2].trim()), Math.round(Float.parseFloat(rgba[3].trim()))), new DefaultIndexedColorMap());
	}

	// Sizes the sequence column first, then the level columns standing in for the first column,
	// then every other column by its leaves' names in order, advancing headColIndex as the header
	// did.
	private void adjustTreeColumnWidth(SXSSFSheet sheet, List<ReportHeadRowInfo> cols) {
		for (int i = 0; i < cols.size(); i++) {
			ReportHeadRowInfo col = cols.get(i);
			if (i == 0 && this.showSeq) {
				this.setColumnWidth(sheet, this.headColIndex, this.seqHeadName);
				this.headColIndex++;
			}
			if (i == 0 && isTreeShow && summaryLevel != null && summaryLevel > 0) {
				// The level columns stand in for the first column; their keys accumulate as in the
				// header, e.g. "0a" and then "10a".
				String fieldKey = col.getCodeAlias();
				for (int j = 0; j < summaryLevel; j++) {
					fieldKey = this.headColIndex + fieldKey;
					this.setColumnWidth(sheet, this.headColIndex, this.keyCaptionMap.get(fieldKey));
					this.headColIndex++;
				}
				continue;
			}
			this.setColumnWidth(sheet, col);
		}
	}

	private void setColumnWidth(SXSSFSheet sheet, ReportHeadRowInfo col) {
		if (isHasChildren(col)) {
			this.adjustColumnWidth(sheet, col.getChildren());
		} else {
			this.setColumnWidth(sheet, this.headColIndex, col.getName());
			this.headColIndex++;
		}
	}

	private void adjustColumnWidth(SXSSFSheet sheet, List<ReportHeadRowInfo> cols) {
		for (ReportHeadRowInfo col : cols) {
			this.setColumnWidth(sheet, col);
		}
	}

	// Width units are 1/256 of a character, and w is the byte length in the platform charset, so
	// non-ASCII characters count several bytes. Example: 20 bytes gives 6400; under 12 bytes gets
	// the 3840 minimum; from 205 bytes the product passes 65280, the largest width Excel accepts,
	// and 6000 is used.
	private void setColumnWidth(SXSSFSheet sheet, int index, String colHeadName) {
		if (colHeadName == null) {
			return;
		}
		int w = colHeadName.getBytes().length;
		if (w * 2 * 160 > 65280) {
			sheet.setColumnWidth(index, 100 * 60);
		} else if (w < 12) {
			sheet.setColumnWidth(index, 12 * 320);
		} else {
			sheet.setColumnWidth(index, w * 2 * 160);
		}
	}

	/**
	 * 合并表头单元格
	 */
	private void mergeTableHead(SXSSFSheet sheet) {
		// Each cell, in row-major order, marks itself merged and grows a rectangle right and then
		// down over equal keys, stopping at cells already claimed. Top-row neighbours join freely;
		// lower rows join sideways only when the cells above both columns are equal and merged, so
		// children never merge across different parents. A region is added only if it covers at
		// least two cells.
		HRMergeExcelCell[][] cells = getTableHeadCells(sheet);
		int rowCount = cells.length;
		if (rowCount == 0) {
			throw new KDException(BosErrorCode.reportHeadEmpty);
		}
		int colCount = cells[0].length;
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				int col = j + 1;
				int row = i + 1;
				HRMergeExcelCell firstCell = cells[i][j];
				firstCell.setMerged(true);
				boolean colMerge = false;
				for (; col < colCount; col++) {
					HRMergeExcelCell colCell = cells[i][col];
					if (colCell.isMerged() || !firstCell.getValue().equals(colCell.getValue())) {
						break;
					} else {
						if (i == 0) {
							colCell.setMerged(true);
							colMerge = true;
						}
						if (i > 0 && cells[i - 1][j].getValue().equals(cells[i - 1][col].getValue()) && cells[i - 1][j].isMerged() && cells[i - 1][col].isMerged()) {
							colCell.setMerged(true);
							colMerge = true;
						}
					}
				}
				boolean rowMerge = false;
				for (; row < rowCount; row++) {
					HRMergeExcelCell rowCell = cells[row][j];
					if (rowCell.isMerged() || !firstCell.getValue().equals(rowCell.getValue())) {
						break;
					} else {
						rowCell.setMerged(true);
						rowMerge = true;
					}
				}
				if (colMerge || rowMerge) {
					CellRangeAddress range = new CellRangeAddress(i, row - 1, j, col - 1);
					sheet.addMergedRegion(range);
				}
			}
		}
	}

	// Every header row must hold a cell in each of the first colIndex columns, as getCell results
	// are read directly.
	private HRMergeExcelCell[][] getTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = headRows.size();
		HRMergeExcelCell[][] cells = new HRMergeExcelCell[headRowSize][colIndex];
		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i);
			for (int j = 0; j < colIndex; j++) {
				cells[i][j] = new HRMergeExcelCell(row.getCell(j).getStringCellValue());
			}
		}
		return cells;
	}

	// The sequence header maps to itself and a nameless column to an empty caption.
	private void renameTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = headRows.size();
		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i);
			for (int j = 0; j < colIndex; j++) {
				row.getCell(j).setCellValue(keyCaptionMap.get(row.getCell(j).getStringCellValue()));
			}
		}
	}

	// Returns an existing row when the index was already used, so header rows revisited during the
	// build are not recreated; the index is zero-based, so 1048576, one past Excel's last row, is
	// the first to fail.
	private SXSSFRow getRow(SXSSFSheet sheet, int r) {
		if (r >= MAX_ROW_INDEX) {
			throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。", "HRGridExcelExporter_0", "hrmp-hrptmc-formplugin"), MAX_ROW_INDEX));
		}
		SXSSFRow row = sheet.getRow(r);
		if (row == null) {
			row = sheet.createRow(r);
		}
		return row;
	}

	@Override
	public SXSSFWorkbook getWb() {
		return wb;
	}

	@Override
	public void setWb(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	public int getLoopTimes() {
		return loopTimes;
	}

	// Zero marks the first page, on which export builds, sizes, merges and renames the header.
	@Override
	public void setLoopTimes(int loopTimes) {
		this.loopTimes = loopTimes;
	}

	public int getSize() {
		return size;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	// Null turns off level cells in tree rows; the header gains level columns only for a positive
	// value with tree display on.
	@Override
	public void setSummaryLevel(Integer summaryLevel) {
		this.summaryLevel = summaryLevel;
	}

	@Override
	public void isTreeShow(boolean isTreeShow) {
		this.isTreeShow = isTreeShow;
	}

	@Override
	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}

	@Override
	public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
		this.reportManageConfigInfo = reportManageConfigInfo;
	}

	@Override
	public void setTotal(boolean total) {
		isTotal = total;
	}

	// Sets the next sequence number; without it numbering starts at 1 and continues across pages.
	@Override
	public void setDataSeq(int dataSeq) {
		this.dataSeq = dataSeq;
	}

	// Clearing cached precisions makes buildDataFormat derive formats afresh for the new map.
	@Override
	public void setAllIndexField(Map<String, String> allIndexField) {
		this.allIndexField = allIndexField;
		decimalLengthMap.clear();
	}
}
