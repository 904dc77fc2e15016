/*
 * Feeds an existing file to the Android print framework. onLayout reports a document of unknown
 * page count, and onWrite copies the file's bytes into the destination descriptor the framework
 * supplies. Both steps check the cancellation signal. The file is fixed at construction and read
 * afresh on every write.
 */
package com.bravevo.softensiemandroid.adapters;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintPdfAdapter extends PrintDocumentAdapter
{
    File file;

    public PrintPdfAdapter(File file)
    {
        this.file = file;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras)
    {
        if( cancellationSignal.isCanceled() )
        {
            callback.onLayoutCancelled();
        }
        else
        {
            PrintDocumentInfo.Builder infoBuilder = new PrintDocumentInfo.Builder("file name");

            infoBuilder.setContentType( PrintDocumentInfo.CONTENT_TYPE_DOCUMENT ).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();

            // The second argument tells the framework whether content changed; it is true only
            // when the old and new attributes differ.
            callback.onLayoutFinished( infoBuilder.build(), !oldAttributes.equals(newAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback)
    {
        try(
                InputStream input = new FileInputStream(file);
                OutputStream output = new FileOutputStream(destination.getFileDescriptor());
        )
        {
            // The buffer spans the whole file, so one read usually copies it all; for an empty
            // file, read returns 0 and nothing is written.
            byte[] buf = new byte[(int) file.length()];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0 && !cancellationSignal.isCanceled())
            {
                output.write(buf, 0, bytesRead);
            }

            if( cancellationSignal.isCanceled() )
            {
                callback.onWriteCancelled();
            }
            else
            {
                // Whatever pages were requested, all pages are reported as written.
                callback.onWriteFinished( new PageRange[]{ PageRange.ALL_PAGES } );
            }
        }
        catch( Exception ex )
        {
            callback.onWriteFailed(ex.getMessage());
            ex.printStackTrace();
        }

    }
}
