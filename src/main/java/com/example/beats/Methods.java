/*
 * Static helpers for the app's screens: deleting a media item, loading embedded cover art into an
 * image view, and formatting seconds as a minutes:seconds label. Deletion first tries the content
 * resolver directly. If that is refused, it falls back to a system consent dialog, then reports
 * through the adapter callback and sets MainActivity.toRefreshAdapter.
 */
package com.example.beats;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.IntentSender;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.example.beats.Interfaces.AdapterCallback;

import java.util.List;

public class Methods {



    /**
     * Only the first URI is deleted directly, but the Android 11+ consent request covers every URI
     * in the list. canDelete also becomes true as soon as a consent dialog is launched, so the
     * callback runs before the user's answer is known.
     */
    public  static  void  onUriDelete(Activity activity, List<Uri> list, AdapterCallback adapterCallback,int position){
        // The list must be non-empty; an empty list throws IndexOutOfBoundsException here.
        Uri uri=list.get(0);
        boolean canDelete = false;

        ContentResolver contentResolver = activity.getContentResolver();

        try {
            contentResolver.delete(uri,null,null);
            canDelete = true;
            Toast.makeText(activity,R.string.delete,Toast.LENGTH_SHORT).show();

        }  catch (SecurityException securityException){
            securityException.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){

                // Request code 111 is how the activity's result handler recognises the reply to
                // this dialog.
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, list);

                try {
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 111, null, 0, 0, 0, null);
                    canDelete = true;
                }catch (IntentSender.SendIntentException intentException){
                    intentException.printStackTrace();
                    Toast.makeText(activity,R.string.Failed_Delete,Toast.LENGTH_SHORT).show();
                }

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {

                // On Android 10 only a RecoverableSecurityException carries a user action that can
                // grant access. Any other SecurityException, or any version below 10, leaves
                // canDelete false.
                if (securityException instanceof RecoverableSecurityException){

                    IntentSender intentSender = ((RecoverableSecurityException) securityException).getUserAction().getActionIntent().getIntentSender();

                    try {
                        activity.startIntentSenderForResult(intentSender, 111, null, 0, 0, 0, null);
                        canDelete=true;
                    }catch (IntentSender.SendIntentException intentException){
                        intentException.printStackTrace();
                    }
                }
            }

        }

        // True after a direct delete or after a consent dialog was started; position is passed
        // through unchanged to the callback.
        if (canDelete){
            adapterCallback.onDelete(position);
            MainActivity.toRefreshAdapter=true;
        }
        else {
            Toast.makeText(activity,R.string.Failed_Delete, Toast.LENGTH_SHORT).show();
        }
    }



    public static void getImage(final Uri uri, final Activity activity, final ImageView imageView) {

        try {

            DrawableCrossFadeFactory factory=new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

            // Reading metadata touches the file, so it runs on a new background thread. The Glide
            // call and view changes are posted back with runOnUiThread, because views may only be
            // touched on the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] artBytes;
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(uri.toString());
                    } catch (Exception exception) {
                        // unreadable source: fall through and show the placeholder
                    }
                    // This is null when the file has no embedded picture, which leads to the
                    // placeholder below.
                    artBytes =  mediaMetadataRetriever.getEmbeddedPicture();
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception ignored) {
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (artBytes != null) {
                                try {
                                    // Glide decodes the raw bytes into a bitmap fitted to the
                                    // view, cross-fading from the base placeholder.
                                    Glide.with(activity)
                                            .asBitmap()
                                            .placeholder(R.drawable.base)
                                            .transition(BitmapTransitionOptions.withCrossFade(factory))
                                            .load(artBytes)
                                            .fitCenter()
                                            .thumbnail(0.5f)
                                            .into(imageView);

                                } catch (Exception e) {
                                }
                            } else {
                                imageView.setImageResource(R.drawable.base);
                            }

                        }
                    });

                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.base);
        }

    }

    /**
     * The input is whole seconds, and minutes are never padded or wrapped into hours. For example,
     * 125 gives minutes "2" and seconds "5", so the result is "2:05", while 3725 gives "62:05".
     */
    public static String formattedTime(int mCurrentPosition) {

        String totalOut;
        String totalNew;
        String seconds = String.valueOf(mCurrentPosition % 60);
        String minutes = String.valueOf(mCurrentPosition / 60);
        totalOut = minutes + ":" + seconds;
        totalNew = minutes + ":" + "0" + seconds;
        // Only one-digit seconds get a leading zero: 600 has seconds "0", so it becomes "10:00".
        if (seconds.length() == 1) {
            return totalNew;
        } else {
            return totalOut;
        }

    }


}
