package com.obrovia.api;

/**
 * The kept download state of one issue, as IssuesStorageHelper stores it.
 */
public class IssueDownload {
    public String id;
    public boolean is_downloaded;
    public String pdf_path;
    public boolean sample_is_downloaded;
    public String sample_pdf_path;
}
