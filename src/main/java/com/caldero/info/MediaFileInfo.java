/*
 * Holds one media file entry; the constructor maps _duration, _size and _date onto fileDuration,
 * fileSize and fileDate.
 */
package com.caldero.info;

public class MediaFileInfo {
    public String fileName;
    public Boolean isDirectory;
    public String filePath;
    public String fileDuration;
    public String fileSize;
    /**
     * A long, while duration and size are kept as Strings.
     */
    public long fileDate;

    public MediaFileInfo(String _fileName, Boolean _isDirectory, String _filePath, String _duration, String _size, long _date) {
        this.fileName = _fileName;
        this.isDirectory = _isDirectory;
        this.filePath = _filePath;
        this.fileDuration = _duration;
        this.fileSize = _size;
        this.fileDate = _date;
    }
}
