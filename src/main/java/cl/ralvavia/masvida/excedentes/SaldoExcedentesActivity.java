/*
 * Hosts the surplus fragment as page 1 of a two-page ViewPager whose page 0 is MainFragment. The
 * pager opens on page 1, and swiping to page 0 closes the activity. Pressing back on page 1
 * finishes the activity and starts MainActivity. The Up button navigates to the parent activity.
 * onStop and onRestart call Utils.irBackground and Utils.irForeground when the app changes state
 * and the device has internet.
 */
package cl.ralvavia.masvida.excedentes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.main.MainActivity;
import cl.ralvavia.masvida.main.MainFragment;
import cl.ralvavia.masvida.utils.Utils;

import java.util.List;
import java.util.Vector;

public class SaldoExcedentesActivity extends AppCompatActivity {

    /**
     * Order matters: index 0 must be MainFragment and index 1 the content, because the pager
     * listener and onBackPressed both test for position 0.
     */
    List<Fragment> fragments = new Vector<Fragment>();
    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saldo_excedentes);
        // Never registered for broadcasts here; it is used only for the tieneInternet checks in
        // onStop and onRestart.
        receiver = new NetworkReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout linearLayout = findViewById(R.id.toolbar_container);
        linearLayout.invalidate();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Excedentes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SaldoExcedenteFragment fragment =new SaldoExcedenteFragment();



        // Instantiated by class name with no arguments bundle; it serves only as the swipe target
        // that closes this screen.
        fragments.add(android.support.v4.app.Fragment.instantiate(this, MainFragment.class.getName()));
        fragments.add(fragment);

        mPager = findViewById(R.id.viewpager);
        mPagerAdapter  = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);

        mPager.setAdapter(mPagerAdapter);
        // Opening on page 1 shows the surplus first and leaves MainFragment to the left, ready to
        // be swiped to.
        mPager.setCurrentItem(1);


        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reaching page 0 finishes the activity, so MainFragment is never kept on screen
                // inside it.
                if (position == 0) {
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valor = false;
        switch (item.getItemId()){
            case android.R.id.home:
                // Consumed here; any other item falls through to the superclass, whose result is
                // returned.
                NavUtils.navigateUpFromSameTask(this);
                valor = true;
                break;
            default:
                valor = super.onOptionsItemSelected(item);
        }

        return valor;
    }

    @Override
    public void onBackPressed() {
        // The pager normally leaves page 0 at once, so the usual path is the else branch, which
        // replaces this activity with a new MainActivity.
        if(mPager.getCurrentItem() == 0){
            super.onBackPressed();

        }else{

            finish();
            startActivity(new Intent(this, MainActivity.class));

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Both state checks must pass: the app is in the background and the device has internet.
        if (Utils.isAppIsInBackground(this)){
            System.out.println("App en background");
            if (receiver.tieneInternet(this))Utils.irBackground();
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Mirrors onStop; it runs only when the activity comes back from stopped and the app is in
        // the foreground.
        if (Utils.isAppOnForeground(this) ){
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this))Utils.irForeground();
        }
    }

}
