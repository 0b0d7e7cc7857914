/*
 * Mutable bean with no logic of its own. Each field is stored and returned unchanged by its setter
 * and getter, so nothing here keeps status and percent in step or checks any range. A new instance
 * has null strings, type and status, and zero size and percent.
 */
package com.peltenor.freewificonnect.model.filetransfer;

/**
 * A file sent or received over the P2P link, with its transfer state and progress.
 */
public class SharedFile {

    /**
     * Only two kinds exist, so any file that is not an IMAGE must be given DOC_FILE.
     */
    public enum FileType {
        IMAGE, DOC_FILE
    }

    /**
     * setFileStatus accepts any value after any other; no order between these states is enforced
     * here.
     */
    public enum FileStatus {
        WAITING, SENDING, RECEIVING, COMPLETED
    }

    private String fileName;
    private String fileExtension;
    private String filePath;
    /**
     * A long, so sizes above the int limit of about 2 GB still fit; this class does not fix the
     * unit.
     */
    private long fileSize;
    private FileType fileType;
    private FileStatus fileStatus;
    /**
     * Not clamped: setTransferPercent stores 150 or -5 exactly as given.
     */
    private int transferPercent;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getTransferPercent() {
        return transferPercent;
    }

    public void setTransferPercent(int transferPercent) {
        this.transferPercent = transferPercent;
    }
}
