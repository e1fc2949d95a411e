/*
 * Shows one web page in a WebView with JavaScript enabled, laid out to fill the space below the
 * toolbar. A WebViewClient keeps every followed link in the same WebView and shows a wait dialog
 * from each page start until that page finishes.
 */
package cl.ralvavia.masvida.plataforma_web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.utils.ProgressDialogEspera;

public class PlataformaWebFragment extends Fragment {

    public PlataformaWebFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mRelativeLayout = inflater.inflate(R.layout.fragment_plataforma_web, container, false);

        /* COLOCAR EL LAYOUT BAJO LA TOOLBAR */
        RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The rule only takes effect when the parent laying out this view is a RelativeLayout that
        // holds a view with the toolbar id.
        layout_description.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(layout_description);

        WebView webview = mRelativeLayout.findViewById(R.id.webPage);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            // One dialog per client, created with the fragment's context when the view is built,
            // and shared by the start and finish callbacks.
            private ProgressDialogEspera progressDialogEspera = new ProgressDialogEspera(getContext());

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {   // Página empezó a cargar
                // Each start shows the dialog, and the matching finish below dismisses it.
                progressDialogEspera.showMessage();
            }

            @Override
            public void onPageFinished(WebView view, String url) { // Página cargada
                progressDialogEspera.dismissMessage();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);

                return true;
            }
        });

        // This first load fires onPageStarted, so the wait dialog appears as soon as the screen
        // opens.
        webview.loadUrl("https://www.portal-salud.example/");

        return mRelativeLayout;
    }
}
