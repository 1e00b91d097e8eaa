package com.landaza.generic.interfaces;

import java.util.List;

/**
 * Callbacks for opening downloaded PDF files at a position, or a page in a web view.
 */
public interface ButtonListener {
    void openPDF(int position, List<String> filePaths);

    void openWebView(String title, String webViewUrl, boolean needToken, boolean isUrlWithToken);
}
