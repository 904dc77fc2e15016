/*
 * Lays out text as monospaced lines on A4 pages from top to bottom, starting a new page whenever
 * the next line would fall below the bottom margin, then saves the document into the public
 * Downloads folder.
 */
package com.bravevo.softensiemandroid.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.io.File;

/**
 * Writes plain text as an A4 PDF into the Downloads folder.
 */
public class PDFManager {
    /**
     * In PDF points, 1/72 inch; the same margin is used at the left, the top and the bottom.
     */
    private static final float MARGEM = 40;
    private static final float TAMANHO_FONTE = 10;
    private static final float ENTRELINHA = 14;

    /**
     * One PDF line per text line, with as many pages as they need. Returns the file, or null when
     * it could not be written.
     */
    public static File createPDF(String text, String fileName, Context context) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
        File pasta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File arquivo = new File(pasta, fileName);
        PDFont fonte = PDType1Font.COURIER;
        try (PDDocument documento = new PDDocument()) {
            PDPageContentStream conteudo = null;
            float y = 0;
            // Limit -1 keeps trailing empty lines, so "a\n\n" gives three lines, and "" still
            // gives one, which guarantees a page and a non-null stream below.
            for (String linha : text.replace("\t", "    ").split("\n", -1)) {
                // With A4 at 841.89 points the first line sits at 801.89 and each line takes 14,
                // so 55 lines fit before y drops under 40 and a new page starts.
                if (conteudo == null || y < MARGEM) {
                    if (conteudo != null) {
                        conteudo.endText();
                        conteudo.close();
                    }
                    PDPage pagina = new PDPage(PDRectangle.A4);
                    documento.addPage(pagina);
                    conteudo = new PDPageContentStream(documento, pagina);
                    conteudo.beginText();
                    conteudo.setFont(fonte, TAMANHO_FONTE);
                    y = pagina.getMediaBox().getHeight() - MARGEM;
                    conteudo.newLineAtOffset(MARGEM, y);
                }
                conteudo.showText(linha);
                conteudo.newLineAtOffset(0, -ENTRELINHA);
                y -= ENTRELINHA;
            }
            conteudo.endText();
            conteudo.close();
            // The folder is checked only after the layout succeeds; if it can't be created the
            // method returns null without writing.
            if (!pasta.exists() && !pasta.mkdirs()) {
                return null;
            }
            documento.save(arquivo);
            return arquivo;
        } catch (Exception e) {
            Log.e("PDFManager", "PDF not written: " + fileName, e);
            return null;
        }
    }
}
