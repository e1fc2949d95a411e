package cl.ralvavia.masvida;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cl.ralvavia.masvida.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.ws.ServidorWeb;

/**
 * The start: the host's part only. Starts the web-service stand-in on a free local port, points the app at it, opens
 * the launcher activity in Robolectric, prints the texts on screen and writes target/login.png.
 * Run with: mvn -q test -Dtest=Lanzador
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

    @Test
    public void iniciar() throws Exception {
        ServidorWeb servidor = Host.iniciarServidor();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
            Host.esperar(() -> false, 300);
            View raiz = activity.getWindow().getDecorView();
            for (String texto : Host.textos(activity)) {
                System.out.println(texto);
            }
            Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(bitmap));
            File png = new File("target/login.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Pantalla escrita en " + png.getAbsolutePath());
        } finally {
            servidor.detener();
        }
    }
}
