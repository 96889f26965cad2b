/*
 * Closes whichever dialog's button was clicked; the owner handler it stores is never read here.
 */
package com.almenex.wuxitraffic;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{
    final TrafficInfoHandler owner;
    
    DismissListener(TrafficInfoHandler o){
        owner=o;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
