package com.quanolix.dbFileDownload;

/** Called back by DataBaseHelper once the quote database is in place. */
public interface PopulateDataInterface {
    /**
     * Implementors load the quotes here; the database is in place when it is called.
     */
    void populateQuotes();
}
