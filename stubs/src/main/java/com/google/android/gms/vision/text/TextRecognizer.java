// Stand-in for Google Play services' com.google.android.gms.vision.text.TextRecognizer (Mobile Vision OCR).
// It hands the work to the Tesseract OCR program ("tesseract" on the PATH): detect() writes the frame's bitmap
// to a temporary PNG, runs "tesseract <png> stdout tsv" and turns the TSV rows into TextBlocks (level 2), their
// Lines (level 4) and their Elements (words, level 5), each with the box Tesseract gave it; blocks and lines
// without words are left out. isOperational() tells whether the program can be run.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextRecognizer extends Detector<TextBlock> {

    private static final String TESSERACT = "tesseract";

    private TextRecognizer() {
    }

    // whether the program runs is found once: the app asks each time it shows the OCR button
    private static Boolean operational;

    public boolean isOperational() {
        // Checked once per process, so a false result stays false, unlike Play services, where it
        // turns true once the OCR library has downloaded.
        if (operational == null) {
            try {
                Process process = new ProcessBuilder(TESSERACT, "--version").redirectErrorStream(true).start();
                readAll(process.getInputStream());
                operational = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                operational = false;
            }
        }
        return operational;
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        File image = null;
        try {
            image = File.createTempFile("frame", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                if (!frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("The frame could not be written as PNG");
                }
            }
            Process process = new ProcessBuilder(TESSERACT, image.getPath(), "stdout", "tsv").start();
            String tsv = readAll(process.getInputStream());
            String errors = readAll(process.getErrorStream());
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed: " + errors);
            }
            return toTextBlocks(tsv);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Text recognition failed", e);
        } finally {
            if (image != null) {
                image.delete();
            }
        }
    }

    // TSV columns: level page_num block_num par_num line_num word_num left top width height conf text
    private static SparseArray<TextBlock> toTextBlocks(String tsv) {
        SparseArray<TextBlock> textBlocks = new SparseArray<>();
        TextBlock textBlock = null;
        Line line = null;
        for (String row : tsv.split("\n")) {
            String[] columns = row.split("\t", -1);
            if (columns.length < 12 || columns[0].equals("level")) {
                continue;
            }
            int left = Integer.parseInt(columns[6]);
            int top = Integer.parseInt(columns[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(columns[8]), top + Integer.parseInt(columns[9]));
            String word = columns[11].trim();
            switch (columns[0]) {
                case "2":
                    textBlock = new TextBlock(box);
                    line = null;
                    break;
                case "4":
                    line = textBlock == null ? null : new Line(box);
                    break;
                case "5":
                    if (line != null && word.length() > 0) {
                        if (line.parts.isEmpty()) {
                            if (textBlock.parts.isEmpty()) {
                                textBlocks.append(textBlocks.size(), textBlock);
                            }
                            textBlock.parts.add(line);
                        }
                        line.parts.add(new Element(word, box));
                    }
                    break;
            }
        }
        return textBlocks;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static class Builder {
        /**
         * The context is ignored in this stub, unlike Play services, which builds the recognizer
         * from it.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
