/*
 * Shows one song's details and lets the user edit its title, album, artist and cover art. The song
 * comes from the launching intent's "Music" extra, with more details read from the file on disk,
 * from MediaStore and from the embedded picture. Cover edits are kept in memory: prevBitmap holds
 * the file's own cover, imageBitmap a picked one, and isCoverChanged, coverDeleted and forUndo
 * record what the delete/undo button did. Pressing done goes through getUserPermission, which gets
 * write access for the platform level and then runs modifymp3 to write the tags into a temp copy,
 * swap it over the file and rescan it.
 */
package com.example.beats;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.beats.utils.AndroidXI;
import com.example.beats.utils.MyCustomID3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class SongInfo extends AppCompatActivity {
    /**
     * Editable fields; modifymp3 reads their current text as the new title, artist and album tags.
     */
    EditText i_name, i_artist, i_album;
    /**
     * Read-only detail fields, filled once by getIntentSong.
     */
    TextView i_format, i_size, i_path, i_composer, i_genre, i_year, i_bitrate
            ,i_date,i_date_added,i_duration,i_track;
    ImageView back_btn,album_cover,img_save;
    TextView album_tag;
    ImageButton btn_edit_cover,btn_delete_cover;
    private MusicFiles music;
    private Uri uri;
    /**
     * Request code for the image picker, checked in onActivityResult next to
     * REQUEST_CODE_PERMISSION (112).
     */
    private final int RESULT_LOAD_IMAGE = 11;
    /**
     * Cover picked from the gallery, set only in onActivityResult; modifymp3 embeds it only while
     * isCoverChanged is true.
     */
    private Bitmap imageBitmap;
    /**
     * Decides what the next tap on the delete button does: true restores the earlier cover (undo
     * icon), false removes the cover (delete icon).
     */
    private boolean forUndo = true;
    /**
     * When true at save time, modifymp3 strips all pictures from the tags.
     */
    private boolean coverDeleted = false;
    private Button done;
    /**
     * Kept in a field so the client callbacks can reach the same connection to scan and then
     * disconnect.
     */
    MediaScannerConnection scanner;
    boolean isCoverChanged = false;
    /**
     * The file's embedded cover as decoded by metaData, or null when none was read; used to
     * restore the cover on undo and as the image saveCoverImage exports.
     */
    private  Bitmap prevBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_info);
        initViews();
        // Must run after initViews, which fills the view fields it writes to, and before the next
        // line, which needs music.
        getIntentSong();
        uri = Uri.parse(music.getPath());
        metaData(uri);

        back_btn.setOnClickListener(v -> onBackPressed());
        done.setOnClickListener(v -> {
            // Write access is requested first; modifymp3 runs only once it is granted or not
            // needed.
            getUserPermission();
        });
        btn_edit_cover.setOnClickListener(v -> {
            Intent getImageIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getImageIntent.setType("image/*");
            // The picked image arrives in onActivityResult under RESULT_LOAD_IMAGE.
            startActivityForResult(getImageIntent, RESULT_LOAD_IMAGE);

        });

        btn_delete_cover.setOnClickListener(v->{
            //this line helps to undo deletion
            isCoverChanged = false;
            // Clearing both flags means a later save neither embeds the picked image nor strips
            // the cover unless the delete branch below sets coverDeleted again.
            coverDeleted = false;
            if (forUndo){    //cover was changed, so restore the previous one
                setBtn_delete_cover(false);
                // With no cover read from the file, metaData runs again; its catch branch shows
                // the default image and the album tag, and the button is hidden because there is
                // nothing left to delete.
                if (prevBitmap != null)
                    album_cover.setImageBitmap(prevBitmap);
                else {
                    metaData(uri);
                    btn_delete_cover.setVisibility(View.GONE);
                }
            }
            else {      //when cover is deleted
                // The file is not touched here; coverDeleted makes the next save drop the
                // pictures.
                btn_delete_cover.setVisibility(View.GONE);
                album_cover.setImageResource(R.drawable.base);
                album_tag.setVisibility(View.VISIBLE);
                coverDeleted = true;
            }
        });
        album_cover.setOnClickListener(v -> {
            // Exports the file's embedded cover, not a newly picked one, and only when one was
            // read.
            if (prevBitmap != null)
            saveCoverImage();
        });


    }

    private void saveCoverImage() {
        // From Q on, the image is inserted through MediaStore into Pictures/Beats Music; below Q
        // it is written straight to Download/Beats Music on external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            //for Android Q and above
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,"Cover_"+music.getTitle()+".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
            String relativepath = Environment.DIRECTORY_PICTURES+File.separator+"Beats Music";
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,relativepath);
            // A null row uri makes requireNonNull throw, which lands in the catch and shows "Image
            // Not Saved".
            Uri imageuri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            OutputStream fos;
            try {
                fos = resolver.openOutputStream(Objects.requireNonNull(imageuri));
                prevBitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                Objects.requireNonNull(fos).close();
                Toast.makeText(this,"Image Saved to: "+relativepath,Toast.LENGTH_SHORT).show();


            } catch (Exception e){
                Toast.makeText(this,"Image Not Saved", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        else {
            //following are lines for below Android Q
            File dest = new File(Environment.getExternalStorageDirectory()+File.separator+"Download"+File.separator+"Beats Music");
            if(!dest.exists()){
                dest.mkdirs();
            }
            // The file name depends only on the title, so a second export of the same song
            // overwrites the first.
            File f = new File(dest,"Cover_"+music.getTitle()+".jpg");
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(f);
                prevBitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                // The toast is shown before flush and close; failures in those steps are only
                // logged.
                Toast.makeText(this,"Image Saved to: "+dest,Toast.LENGTH_SHORT).show();
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                Toast.makeText(this,"Image Not Saved", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }

        }
    }

    /**
     * Always shows both the delete and save icons; true switches to the undo icon, false to the
     * delete icon.
     */
    private void setBtn_delete_cover(boolean beforeUndo){
        btn_delete_cover.setVisibility(View.VISIBLE);
        img_save.setVisibility(View.VISIBLE);
        forUndo = beforeUndo;
        if (beforeUndo)
            btn_delete_cover.setImageResource(R.drawable.ic_undo);
        else
            btn_delete_cover.setImageResource(R.drawable.ic_delete_outline);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE){
            if (resultCode == RESULT_OK && data != null) {
                Uri imageUri = data.getData();

                //the following lines are for getting path from the uri
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();

                String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

                File selectedImg = new File(path);

                // If the path does not point to an existing file, nothing changes and no message
                // is shown.
                if (selectedImg.exists()) {
                    imageBitmap = BitmapFactory.decodeFile(selectedImg.getAbsolutePath());
                    album_cover.setImageBitmap(imageBitmap);
                    album_tag.setVisibility(View.INVISIBLE);
                    isCoverChanged = true;
                    // Switches the button to undo, so the next tap puts prevBitmap back.
                    setBtn_delete_cover(true);

                }
            }
            else
                Toast.makeText(this, "You have not selected any image", Toast.LENGTH_SHORT).show();
        }
        else if (requestCode == REQUEST_CODE_PERMISSION && resultCode == RESULT_OK){
              // Reached after the user approves the write request (R and above) or the recoverable
              // security prompt (Q); the tag rewrite runs off the UI thread, and its toasts and
              // progress changes go through runOnUiThread.
              new Thread(new Runnable() {
                  @Override
                  public void run() {
                      modifymp3();
                  }
              }).start();

        }
    }
    public static final int REQUEST_CODE_PERMISSION = 112;
    private void getIntentSong() {
        // Everything below depends on this parcel; path, title, id and duration all come from it.
        music = getIntent().getParcelableExtra("Music");

        String name = music.getTitle();
        String artist = music.getArtist();
        String path = music.getPath();
        File temp = new File(path);
        // Size and modified date come from the file on disk, not from MediaStore.
        String size = size(temp.length());
        String date_modified = DateFormat.format("dd/MM/yyyy", new Date(temp.lastModified())).toString();
        i_name.setText(name,TextView.BufferType.EDITABLE);
        i_artist.setText(artist,TextView.BufferType.EDITABLE);
        i_path.setText(music.getPath());
        i_size.setText(size);
        i_date.setText(date_modified);

        //query the remaining details of the song from MediaStore
        Uri uris = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.NUM_TRACKS,
                MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.Media.GENRE,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.BITRATE,
                MediaStore.Audio.Media.DATE_ADDED
        };
        Cursor c;
        // Looks up the song's MediaStore row by its _ID taken from the parcel.
        String selection = MediaStore.Audio.Media._ID+"=?";
        String[] selectionArgs = {""+music.getId()};

        try {
            c = getContentResolver().query(uris,projection,selection,selectionArgs,null);
        } catch (Exception e) {
            // If the query throws, the cursor stays null and every MediaStore-based field keeps
            // its layout default.
            c = null;
            e.printStackTrace();
        }
        String album = null;
        String mime_type = null;
        String num_track = null;
        String composer = null;
        String genre = null;
        String year = null;
        String date_added;
        String bitrate = null;
        // Only the first row is read; the column indexes follow the projection order above.
        if (c != null && c.getCount() > 0){
            c.moveToPosition(0);
            album = c.getString(0);
            mime_type = c.getString(1);
            num_track = c.getString(2);
            composer = c.getString(3);
            genre = c.getString(4);
            year = c.getString(5);
            composer = composer ==null ? "Unknown" : composer;
            genre = genre == null ? "Unknown" : genre;
            year = year == null ? "Unknown" : year;
            num_track = num_track == null ? "Unknown" : num_track;
            bitrate = c.getString(6);
            //bitrate is stored in bits per second
            bitrate = (bitrate == null) ? "Unknown" : (Long.parseLong(bitrate) / 1000)+"kbps";

            i_composer.setText(composer);
            i_genre.setText(genre);
            i_year.setText(year);
            i_track.setText(num_track);
            i_bitrate.setText(bitrate);
            // DATE_ADDED is in seconds, so it is scaled to milliseconds for Date.
            date_added = DateFormat.format("dd/MM/yyyy", new Date(c.getLong(7)*1000)).toString();
            i_date_added.setText(date_added);

            // The duration string is in milliseconds and is cut to whole seconds before
            // formatting, e.g. "215000" gives 215.
            String duration = Methods.formattedTime(Integer.parseInt(music.getDuration())/1000);
            String format = getFormat(mime_type);
            i_duration.setText(duration);
            i_format.setText(format);
            i_album.setText(album,TextView.BufferType.EDITABLE);
        }
        if (c != null)
            c.close();

    }

    /**
     * Matches by substring, e.g. "audio/mp4" gives "m4a"; any type not listed falls back to "mp3".
     */
    private String getFormat(String mime_type){
        if(mime_type.contains("audio/mpeg"))
            return "mp3";
        else if (mime_type.contains("audio/aac"))
            return "aac";
        else if(mime_type.contains("audio/wav"))
            return "wav";
        else if(mime_type.contains("audio/ogg"))
            return "ogg";
        else if(mime_type.contains("audio/midi"))
            return "midi";
        else if (mime_type.contains("audio/x-ms-wma"))
            return "wma";
        else if(mime_type.contains("audio/mp4"))
            return "m4a";
        return "mp3";
    }

    /**
     * Above 1 MiB it reports megabytes, e.g. 5,242,880 bytes gives "5.0 MB"; otherwise it divides
     * by 1000 as a long, so 512,300 bytes gives 512 and "512.0 KB".
     */
    public String size(Long size){
        double m =size/(1024.0*1024.0);
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (m>1)
            return decimalFormat.format(m).concat(" MB");
        else
            return decimalFormat.format(size/(1000)).concat(" KB");
    }

    private void initViews() {
        i_name = findViewById(R.id.i_name);
        i_artist = findViewById(R.id.i_artist);
        i_album = findViewById(R.id.i_album);
        i_format = findViewById(R.id.i_format);
        i_size = findViewById(R.id.i_size);
        i_path = findViewById(R.id.i_path);
        i_composer = findViewById(R.id.i_composer);
        i_genre = findViewById(R.id.i_genre);
        i_year = findViewById(R.id.i_year);
        i_bitrate= findViewById(R.id.i_bitrate);
        back_btn = findViewById(R.id.back_btn_info);
        album_cover = findViewById(R.id.album_cover);
        album_tag = findViewById(R.id.album_tag);
        i_date = findViewById(R.id.i_date_modified);
        i_date_added = findViewById(R.id.i_date_added);
        done = findViewById(R.id.change_done);
        i_duration = findViewById(R.id.i_duration);
        btn_edit_cover = findViewById(R.id.edit_cover);
        btn_delete_cover = findViewById(R.id.delete_cover);
        img_save = findViewById(R.id.img_download);
        i_track = findViewById(R.id.i_track);
    }

    /**
     * Decodes the embedded picture from the song; when there is none, image is null, so the length
     * access throws and the catch shows the default cover and the album tag.
     */
    public void metaData(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.toString());
            byte[] image = retriever.getEmbeddedPicture();
            BitmapFactory.Options options = new BitmapFactory.Options();
            prevBitmap = BitmapFactory.decodeByteArray(image,0,image.length,options);
            if (prevBitmap != null){
                Glide.with(this)
                        .load(prevBitmap)
                        .into(album_cover);
                // The delete option appears only when a picture was actually decoded.
                setBtn_delete_cover(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Glide.with(this)
                    .load(R.drawable.base)
                    .into(album_cover);
            album_tag.setVisibility(View.VISIBLE);
        }
        finally {
            try {
                // Release runs whether or not the read succeeded; errors here are only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Lets code on any thread show a toast by posting it to the UI thread.
     */
    private void createToast(String str){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SongInfo.this,str,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * True shows the progress bar and hides done while a save runs; false swaps them back.
     */
    private void setVisibility(boolean b){
        ProgressBar progressBar = findViewById(R.id.progress_song_info);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    progressBar.setVisibility(View.VISIBLE);
                    done.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Rebuilds the title, album and artist from the edit fields, plus the cover only when a new
     * one was picked, and drops the file's cover when it was deleted. Writes them into a temp
     * copy, then swaps it over the original. Nothing is written when the existing tags cannot be
     * read. The finally block always brings done back.
     */
    public void modifymp3() {
        try {
            setVisibility(true);
            String path = music.getPath();
            File f = new File(path);
            MusicMetadataSet src = null;
            try {
                src = new MyID3().read(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (src == null) {
                Log.i("NULL", "NULL");
            } else {

                // A fresh metadata object, so only title, album, artist and pictures are set from
                // this screen.
                MusicMetadata metadata = new MusicMetadata("name");
                metadata.setSongTitle(i_name.getText().toString());
                metadata.setAlbum(i_album.getText().toString());
                metadata.setArtist(i_artist.getText().toString());
                if (isCoverChanged) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The picked cover is re-encoded as JPEG at quality 100 before it is embedded.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bitmapByte = stream.toByteArray();
                    ImageData imageData = new ImageData(bitmapByte, "image/jpeg", music.getTitle(), 1);
                    metadata.addPicture(imageData);
                }
                if (coverDeleted)
                    metadata.deletePictures();

                try {
                    // The temp file sits in the same directory as the song, so the rename below
                    // stays on one file system.
                    File dest = File.createTempFile(f.getName(), ".tmp", f.getParentFile());
                    // Writes the audio from f plus the new tags into dest, leaving f unchanged
                    // until the swap.
                    new MyCustomID3().update(f, dest, src, metadata);

                    //keep the original modification time of the song
                    long lastModifiedDate = f.lastModified();
                    dest.setLastModified(lastModifiedDate);
                    // If deleting the original fails, the rename is skipped; in either failure
                    // case the temp file is renamed through AndroidXI, using the MediaStore uri
                    // looked up by its display name.
                    if (!f.delete() || !dest.renameTo(f)) {
                        AndroidXI imp = new AndroidXI(this);
                        imp.rename(getUriFromDisplayName(dest), f.getName());
                    }

                    // Rescans the original path so MediaStore picks up the new tags; the
                    // connection closes itself once the scan completes.
                    scanner = new MediaScannerConnection(
                            this,
                            new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {
                                    scanner.scanFile(music.getPath(), "audio/*");
                                }

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    scanner.disconnect();
                                }
                            });
                    scanner.connect();
                    MainActivity.toRefreshAdapter = true;
                    // Reached only if update and swap threw nothing; connect is asynchronous, so
                    // the toast can appear before the scan has finished.
                    createToast("Changes saved successfully");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    createToast(e1.getMessage());
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            createToast(e.getMessage());
        }
        finally {
            setVisibility(false);
        }

    }

    /**
     * Finds the first audio row whose DISPLAY_NAME matches the file name under LIKE and builds its
     * content uri from the _ID; returns null when no row matches.
     */
    public Uri getUriFromDisplayName(File f) {
        Uri tableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String name = f.getName();
        String[] projection = {MediaStore.Audio.Media._ID};
        String selection = MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = {name};
        Cursor c = getContentResolver().query(
                tableUri,
                projection,
                selection,
                selectionArgs,
                null
        );
        c.moveToFirst();
        if (c.getCount() > 0) {
            long pathId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
            c.close();
            return Uri.parse(tableUri.toString() + "/" + pathId);
        }
        c.close();
        return null;
    }

    private void getUserPermission() {
        ContentResolver resolver = getContentResolver();
        List<Uri> uris = new ArrayList<>();
        // Always a single uri: the song's row in the external audio table.
        uris.add(
                ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"),
                        music.getId()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Builds the system write-access dialog; its outcome comes back to onActivityResult
            // under REQUEST_CODE_PERMISSION.
            PendingIntent pi = MediaStore.createWriteRequest(resolver, uris);

            // On R+, request write access from the user explicitly.
            try {
                startIntentSenderForResult(pi.getIntentSender(), REQUEST_CODE_PERMISSION,
                        null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.Failed_Delete, Toast.LENGTH_SHORT).show();
            }

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {

            try {
                for (Uri uri : uris)
                {
                    // An empty update probes write access; if the app may not write the row, it
                    // throws RecoverableSecurityException and the user is asked instead.
                    resolver.update(uri, null, null, null);

                    // Runs only when the probe succeeded, on the calling (UI) thread.
                    modifymp3();
                }
            } catch (RecoverableSecurityException e) {
                RecoverableSecurityException rse = e;
                IntentSender isender =  rse.getUserAction().getActionIntent().getIntentSender();
                try {
                    // After approval, onActivityResult starts modifymp3 on a worker thread.
                    startIntentSenderForResult(
                         isender, REQUEST_CODE_PERMISSION, null,0, 0, 0, null);
                } catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                }

            }
            catch (Exception er){
                er.printStackTrace();
                Toast.makeText(this, R.string.error_id3, Toast.LENGTH_SHORT).show();
            }
        }
        else
            modifymp3();
    }
}
