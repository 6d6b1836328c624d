// Stand-in for the PDF viewer activity (com.pdf.SimplePdfActivity). A PDF viewer is a renderer, so
// this plain Activity does not draw pages: it opens the file it is given (extras "localPath", the
// file's path, and "pdfName", its name) and shows the name and size, or an error text when the file
// is missing or is no PDF (does not start with "%PDF").
package com.pdf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimplePdfActivity extends Activity {

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(32, 32, 32, 32);
        setContentView(textView);

        String localPath = getIntent().getStringExtra("localPath");
        String pdfName = getIntent().getStringExtra("pdfName");
        File file = localPath == null ? null : new File(localPath);
        if (pdfName == null && file != null) {
            pdfName = file.getName();
        }
        if (file == null || !file.isFile()) {
            textView.setText("PDF not found: " + localPath);
        } else if (!isPdf(file)) {
            textView.setText("Not a PDF file: " + pdfName);
        } else {
            textView.setText(pdfName + "\n" + file.length() + " bytes");
        }
    }

    private static boolean isPdf(File file) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n == -1) {
                    return false;
                }
                read += n;
            }
            return head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F';
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
