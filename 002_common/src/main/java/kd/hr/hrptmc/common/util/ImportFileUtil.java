/*
 * Moves Excel files between the temporary file cache, the attachment file service and local temp
 * files. It also reads the id, number and Chinese name columns from an entity's sheet into
 * duplicate-check records. Temp-cache URLs are parsed by splitting their query string into
 * configKey and id, which select the cached content. Uploads build a storage path through
 * getNewFilePath and generateAttPath, clean it with FilePathUtil, replace '+' with '_' and pass a
 * FileItem to the attachment service. parseTempFile and parseExcel differ only in where the stream
 * comes from; both feed parseExcelNumber.
 */
package kd.hr.hrptmc.common.util;

import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class ImportFileUtil {
    static private final Log logger = LogFactory.getLog(ImportFileUtil.class);

    /**
     * Copies a temp-cache file to a new local .xlsx file and returns its path; the local file is
     * not deleted here, so the caller owns it.
     */
    public static String downloadTempFileForSource(String tempUrl) throws IOException {
        File tempFile = File.createTempFile(UUID.randomUUID().toString(), ".xlsx");
        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        // Each query pair must contain '=', and values are used as they appear, without URL
        // decoding; for example "?configKey=k&id=7" yields configKey "k" and id "7".
        String[] queryParams = new URL(tempUrl).getQuery().split("&");
        Map<String, String> downloadFileParams = Maps.newHashMapWithExpectedSize(queryParams.length);
        for (String queryParam : queryParams) {
            String[] p = queryParam.split("=");
            downloadFileParams.put(p[0], p[1]);
        }
        TempFileCacheDownloadable.Content content = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
        try (InputStream in = content.getInputStream()) {
            // create target file in destination path
            FileUtils.copyInputStreamToFile(in, tempFile);
        }
        return tempFile.getPath();
    }

    /**
     * 根据url下载文件到临时文件夹
     *
     * @param servePath
     * @return 临时文件路径
     * @throws IOException
     */
    public static String downloadFile(String servePath) throws IOException {
        FileService service = FileServiceFactory.getAttachmentFileService();

        // The local copy is left in place after the method returns, and its path is returned to
        // the caller.
        File tempFile = File.createTempFile(UUID.randomUUID().toString(), ".xlsx");
        try (InputStream in = service.getInputStream(servePath)) {
            // create target file in destination path
            FileUtils.copyInputStreamToFile(in, tempFile);
        }
        return tempFile.getPath();
    }

    public static Map<String, String> uploadFile(String fileName, String localPath) throws IOException {
        FileItem fileItem = null;
        InputStream inputStream = null;
        BufferedInputStream buffInputStream = null;
        try {
            // An empty localPath is replaced with "temp" by checkUrl before the file is opened.
            File file = new File(checkUrl(localPath));
            inputStream = new FileInputStream(file);
            buffInputStream = new BufferedInputStream(inputStream);

            fileItem = new FileItem(fileName, localPath, buffInputStream);
            // The file name is passed both as the path to keep and as the name to embed, so a
            // plain name such as "report.xlsx", which has no '/', always gets a generated path.
            String serverUrl = getNewFilePath(fileItem.getFileName(), fileItem.getFileName());
            serverUrl = FilePathUtil.dealPath(serverUrl, "attach");
            // Every '+' becomes '_', for example "/a+b.xlsx" becomes "/a_b.xlsx"; this cleaned
            // path is both the upload target and the returned serverUrl.
            if (serverUrl.contains("+")) {
                serverUrl = serverUrl.replace('+', '_');
            }
            fileItem.setPath(serverUrl);
            FileService service = FileServiceFactory.getAttachmentFileService();
            String uploadId = service.upload(fileItem);
            // clientUrl is the full attachment URL built from the id returned by the upload.
            String clientUrl = UrlService.getAttachmentFullUrl(uploadId);
            Map<String, String> result = Maps.newHashMapWithExpectedSize(2);
            result.put("uploadId", uploadId);
            result.put("serverUrl", serverUrl);
            result.put("clientUrl", clientUrl);
            return result;
        } catch (Throwable error) {
            // Errors are logged and rethrown unchanged; the finally block still closes the item
            // and both streams.
            logger.error(error);
            throw error;
        } finally {
            if (fileItem != null) {
                fileItem.close();
            }
            if (buffInputStream != null) {
                buffInputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static String checkUrl(String url) {
        if (HRStringUtils.isEmpty(url)) {
            return "temp";
        }
        return url;
    }

    /**
     * Copies a temp-cache file locally, re-uploads it to the attachment service and returns the
     * generated server path; unlike downloadTempFileForSource, it removes the local copy in
     * finally.
     */
    public static String downloadTempFile(String tempUrl) throws IOException {
        FileItem fileItem = null;
        BufferedInputStream buffInputStream = null;
        String serverUrl = null;
        InputStream inputStream = null;
        File tempFile = null;
        try {
            tempFile = File.createTempFile(UUID.randomUUID().toString(), ".xlsx");
            TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
            String[] queryParams = new URL(tempUrl).getQuery().split("&");
            Map<String, String> downloadFileParams = Maps.newHashMapWithExpectedSize(queryParams.length);
            for (String queryParam : queryParams) {
                String[] p = queryParam.split("=");
                downloadFileParams.put(p[0], p[1]);
            }
            TempFileCacheDownloadable.Content content = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
            FileService service = FileServiceFactory.getAttachmentFileService();

            try (InputStream in = content.getInputStream()) {
                // create target file in destination path
                FileUtils.copyInputStreamToFile(in, tempFile);
            }
            // The local copy is reopened for the upload because the cache stream was already
            // closed by the try-with-resources above.
            inputStream = new FileInputStream(tempFile);
            buffInputStream = new BufferedInputStream(inputStream);

            fileItem = new FileItem(tempFile.getName(), tempFile.getPath(), buffInputStream);
            serverUrl = getNewFilePath(fileItem.getFileName(), fileItem.getFileName());
            serverUrl = FilePathUtil.dealPath(serverUrl, "attach");
            if (serverUrl.contains("+")) {
                serverUrl = serverUrl.replace('+', '_');
            }
            fileItem.setPath(serverUrl);
            service.upload(fileItem);
        } catch (Throwable error) {
            logger.error(error);
            throw error;
        } finally {
            if (fileItem != null) {
                fileItem.close();
            }
            if (buffInputStream != null) {
                buffInputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            // The local copy is only needed for the upload.
            FileUtils.deleteQuietly(tempFile);
        }
        return serverUrl;
    }


    /**
     * 返回服务端存储的路径
     **/
    private static String getNewFilePath(String oldPath, String fileName) {
        // 是否自定义路径
        String selfPath = oldPath;
        // String.valueOf turns a null reply into "null", which parseBoolean reads as false, so a
        // missing answer means no path encryption.
        boolean encryptPath = Boolean.parseBoolean(String.valueOf(DispatchServiceHelper.invokeBOSService(
                IAttachmentService.class.getSimpleName(), "isEncrptyPath")));
        if (oldPath == null || !oldPath.contains("/")) {
            selfPath = generateAttPath(fileName);
        }
        // With encryption on, a new path is generated every time and oldPath is ignored; otherwise
        // a path containing '/' is kept as given.
        return !encryptPath ? selfPath : generateAttPath(fileName);
    }

    // 生成附件存储路径
    private static String generateAttPath(String fileName) {
        // The root is normalized to a leading slash and no trailing slash, so "attach/" becomes
        // "/attach" and the default "/" becomes "".
        String rootPath = System.getProperty("attachment.rootpath", "/");
        if (!rootPath.startsWith("/")) {
            rootPath = "/" + rootPath;
        }
        if (rootPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }
        // 生成一个UUID
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // 组装一个路径
        RequestContext rc = RequestContext.get();
        // The result is the root followed by the platform's attachment file name, built from
        // tenant code, account id, a dash-free UUID and the file name.
        return rootPath + FileNameUtils.getAttachmentFileName(rc.getTenantCode(), rc.getAccountId(), uuid, fileName);
    }

    public static void parseTempFile(String tempUrl, String formId, List<HRImpDuplicateData> originNumberList) throws Exception {
        // formId must match an HREXPImpEnum entry; its localized name is the only sheet name that
        // will be read.
        final String entityName = HREXPImpEnum.getByNumber(formId).getName().loadKDString();
        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        String[] queryParams = new URL(tempUrl).getQuery().split("&");
        Map<String, String> downloadFileParams = Maps.newHashMapWithExpectedSize(queryParams.length);
        for (String queryParam : queryParams) {
            String[] p = queryParam.split("=");
            downloadFileParams.put(p[0], p[1]);
        }
        TempFileCacheDownloadable.Content content = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
        // The header map starts empty and is filled by the row handler when it reaches the header
        // row.
        Map<String, Integer> headStringMap = Maps.newHashMapWithExpectedSize(16);
        try (InputStream in = content.getInputStream()) {
            parseExcelNumber(in, entityName, originNumberList, headStringMap);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 解析附件服务中的文件
     *
     * @param url
     * @param formId
     * @param originNumberList
     * @throws Exception
     */
    public static void parseExcel(String url, String formId, List<HRImpDuplicateData> originNumberList) throws Exception {
        final String entityName = HREXPImpEnum.getByNumber(formId).getName().loadKDString();
        FileService service = FileServiceFactory.getAttachmentFileService();
        Map<String, Integer> headStringMap = Maps.newHashMapWithExpectedSize(16);
        try (InputStream in = service.getInputStream(url)) {
            parseExcelNumber(in, entityName, originNumberList, headStringMap);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Streams the workbook row by row. headStringMap is shared across rows, so the header row
     * (index 0) must fill it before data rows look up column indexes. Records are appended to
     * originNumberList in row order.
     */
    public static void parseExcelNumber(InputStream in, String entityName, List<HRImpDuplicateData> originNumberList, Map<String, Integer> headStringMap) throws Exception {
        ExcelReader reader = new ExcelReader();
        reader.read(in, new SheetHandler() {
            @Override
            public void handleRow(ParsedRow row) {
                // Rows from sheets whose name does not equal entityName, ignoring case, are
                // skipped.
                if (!entityName.equalsIgnoreCase(getSheetName())) {
                    return;
                }
                //第一行数据头
                if (row.getRowNum() == 0) {
                    Map<Integer, String> headMap = row.getData();
                    for (Map.Entry<Integer, String> headEntry : headMap.entrySet()) {
                        // Only the id, number and name.zh_CN columns are recorded, keyed by header
                        // text in lower case and mapped to column index.
                        if (HRStringUtils.equalsIgnoreCase(headEntry.getValue(), "id") ||
                                HRStringUtils.equalsIgnoreCase(headEntry.getValue(), "number") ||
                                HRStringUtils.equalsIgnoreCase(headEntry.getValue(), "name.zh_CN")) {
                            // Lower-casing with Locale.ROOT turns "name.zh_CN" into "name.zh_cn",
                            // which is the key used when data rows are read.
                            headStringMap.put(headEntry.getValue().toLowerCase(Locale.ROOT), headEntry.getKey());
                        }
                    }
                }
                //第三行起为业务数据
                if (row.getRowNum() > 1) {
                    if (row.isEmpty()) {
                        return;
                    }
                    HRImpDuplicateData data = new HRImpDuplicateData();

                    String dataId = row.get(headStringMap.get("id"));
                    String dataNumber = row.get(headStringMap.get("number"));
                    String dataName = row.get(headStringMap.get("name.zh_cn"));
                    // A row whose id, number and name are all empty is skipped without error.
                    if (!HRStringUtils.isNotEmpty(dataId) && !HRStringUtils.isNotEmpty(dataNumber) && !HRStringUtils.isNotEmpty(dataName)) {
                        return;
                    }
                    if (HRStringUtils.isNotEmpty(dataId)) {
                        data.setId(dataId);
                    } else {
                        // A row with a number or a name but no id stops the whole parse; records
                        // added before it remain in originNumberList.
                        throw new KDBizException(ResManager.loadKDString("导入数据内码为空，不得导入", "ImportFileUtil_1", "hrmp-hrptmc-common"));
                    }
                    if (HRStringUtils.isNotEmpty(dataNumber)) {
                        data.setNumber(dataNumber);
                    }
                    if (HRStringUtils.isNotEmpty(dataName)) {
                        data.setName(dataName);
                    }
                    originNumberList.add(data);
                }
            }

            @Override
            public void endDocument() throws SAXException {
                super.endDocument();
                // After the base end-of-document handling, the handler's interrupt flag is set
                // back to false.
                super.setInterrupt(false);
            }
        });
    }

}
