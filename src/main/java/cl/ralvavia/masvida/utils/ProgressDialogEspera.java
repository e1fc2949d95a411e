/*
 * Wraps one ProgressDialog with a fixed wait message. It cannot be cancelled by the user, so it
 * stays open until dismissMessage is called.
 */
package cl.ralvavia.masvida.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogEspera {

    ProgressDialog progressDialog;

    public ProgressDialogEspera(Context context){

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Por favor espere...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

    }

    public void showMessage(){
        progressDialog.show();
    }

    public void dismissMessage(){
        progressDialog.dismiss();
    }

}
