/*
 * Declares hooks an exporter can implement to write a report head and body rows into a streaming
 * POI workbook, plus setters for layout options. Every method has a do-nothing default, so an
 * implementation overrides only what it uses.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * @Description: 导出引出接口
 */
public interface IHRExporter {

     /**
      * By default nothing is written and an empty string is returned.
      */
     default String export(ReportHeadInfo reportHeadInfo,List<ReportBodyRowInfo> data,String sheetName) throws IOException{
        return "";
     }

     /**
      * The defaults keep no workbook, so getWb returns null unless both accessors are overridden.
      */
     default void setWb(SXSSFWorkbook wb){}

     default SXSSFWorkbook getWb(){ return null;}

     default void setLoopTimes(int times){}

     default void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo){}

     default void setAllIndexField(Map<String, String> allIndexField){}

     default void setTotal(boolean total){}

     default void setDataSeq(int dataSeq){}

     default void initIndex(String sheetName){}

     default void setSummaryLevel(Integer summaryLevel){}

     default void setShowSeq(boolean showSeq){}

     default void setSize(int size){}

     default void setCaption(String caption){}

     default void isTreeShow(boolean isTreeShow){}

     default void setMap(Map<String, Boolean> map){}

     default void drawPic(String sheetName,String base64Image,int col,int row,int colEnd,int rowEnd) throws IOException{}

}
