/*
 * Holds a file entry's name, path and directory flag; isDirectory is a boxed Boolean, so it may
 * carry null.
 */
package com.caldero.info;

public class FileInfo {
    public String fileName;
    public Boolean isDirectory;
    public String filePath;

    public FileInfo(String _fileName, Boolean _isDirectory, String _filePath) {
        this.fileName = _fileName;
        this.isDirectory = _isDirectory;
        this.filePath = _filePath;
    }
}
