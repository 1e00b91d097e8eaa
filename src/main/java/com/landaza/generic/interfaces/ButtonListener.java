package com.landaza.generic.interfaces;

import java.util.List;

/**
 * Callbacks for opening a PDF from a result list or a page in a web view.
 */
public interface ButtonListener {
    void openPDF(int position, List<String> filePaths);

    void openWebView(String title, String webViewUrl, boolean needToken, boolean isUrlWithToken);
}
