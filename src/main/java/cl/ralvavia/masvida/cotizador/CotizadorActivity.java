/*
 * Shows the bond quoting screen as a two-page ViewPager, with the main fragment on page 0 and the
 * quoting fragment on page 1, and opens it on page 1. Swiping to page 0 or pressing back cancels
 * any pending MasVidaSoapClient request and closes the activity. onStop and onRestart check
 * whether the app has moved to the background or foreground and call the matching Utils method
 * only when the NetworkReceiver reports internet.
 */
package cl.ralvavia.masvida.cotizador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.main.MainActivity;
import cl.ralvavia.masvida.main.MainFragment;
import cl.ralvavia.masvida.utils.Utils;

import java.util.List;
import java.util.Vector;

public class CotizadorActivity extends AppCompatActivity {
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private NetworkReceiver receiver;

    /**
     * The order of pages follows the add order below, so the positions checked later (0 for main,
     * 1 for quoting) depend on it.
     */
    List<Fragment> fragments = new Vector<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Created before any lifecycle callback so onStop and onRestart can use it to check
        // connectivity.
        receiver = new NetworkReceiver();

        setContentView(R.layout.activity_cotizador);

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout toolbar_container = findViewById(R.id.toolbar_container);
        toolbar_container.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cotizador de Bonos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        CotizadorFragment cotizadorFragment = new CotizadorFragment();
        fragments.add(Fragment.instantiate(this, MainFragment.class.getName()));
        fragments.add(cotizadorFragment);
        mPager = findViewById(R.id.viewpager);
        mPagerAdapter = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        // Starting on the quoting page leaves the main page to its left, where a swipe back
        // reaches it.
        mPager.setCurrentItem(1);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping back to the home page closes the quoting screen
                if(position == 0){
                    MasVidaSoapClient.cancelRequest();
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    @Override
    public void onBackPressed() {
        // Page 0 uses the default back behaviour; on any other page the activity finishes and
        // starts MainActivity explicitly.
        if(mPager.getCurrentItem() == 0){
            super.onBackPressed();
        }else{
            finish();
            startActivity(new Intent(this, MainActivity.class));

        }
        // Runs after either branch, so a pending request is cancelled however the user leaves with
        // back.
        MasVidaSoapClient.cancelRequest();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Utils.irBackground is called only if the app check passes and the receiver also reports
        // internet.
        if(Utils.isAppIsInBackground(this)) {
            System.out.println("App en background");

            if (receiver.tieneInternet(this)) {
                Utils.irBackground();
            }
        }
    }
    @Override
    public void onRestart() {
        super.onRestart();
        if(Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");

            if (receiver.tieneInternet(this)) {
                Utils.irForeground();
            }
        }
    }
}
