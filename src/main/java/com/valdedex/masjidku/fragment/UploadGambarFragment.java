/*
 * Lets the user pick a gallery image, stores a downscaled copy under the public Pictures/MasjidKu
 * folder and previews it. It can also show an already-uploaded image whose relative path arrives
 * in the "gambar" argument. A pick flows from onClick through onActivityResult, which resolves the
 * file path, into LoadImage, whose background step saves and then shrinks the copy before its UI
 * step shows it. The fields imagePath and bitmap are written on the background thread and read
 * later on the UI thread and by getFile, so they hold the new image only once LoadImage has
 * finished.
 */
package com.valdedex.masjidku.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadGambarFragment extends Fragment implements View.OnClickListener {

    ProgressDialog dialog;
    ImageLoader imageLoader;
    ImageView gambar, gambarDipilih;
    public TextView pilihGambar, hapusGambar;
    TextView path;
    String getGambar;
    String imagePath, imageName, realImagePath;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult to recognise the
     * gallery result.
     */
    public static final int REQUEST_CODE_GALLERY = 1;
    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getGambar = getArguments().getString("gambar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_gambar, container, false);

        imageLoader = new ImageLoader(getActivity());

        gambar = (ImageView) view.findViewById(R.id.gambar);
        gambarDipilih = (ImageView) view.findViewById(R.id.gambarDipilih);
        path = (TextView) view.findViewById(R.id.path);
        pilihGambar = (TextView) view.findViewById(R.id.pilihGambar);
        hapusGambar = (TextView) view.findViewById(R.id.hapusGambar);

        pilihGambar.setOnClickListener(this);
        hapusGambar.setOnClickListener(this);

        // A null or empty argument leaves the remote-image view in its layout state; otherwise the
        // relative path is appended to the dashboard base URL and loaded with a placeholder.
        if (getGambar != null && !getGambar.equals("")) {
            gambar.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage("https://dashboard.example/" + getGambar, gambar, R.drawable.placeholder);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == pilihGambar.getId()) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } else if (v.getId() == hapusGambar.getId()) {
            // Deletes the local copy written by saveImage; the label and preview are reset only
            // when File.delete reports success, so a failed delete leaves them visible.
            File file = new File(imagePath);
            boolean isDelete = file.delete();
            if (isDelete) {
                path.setText("Gambar");
                hapusGambar.setVisibility(View.GONE);
                gambarDipilih.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    Uri uri = data.getData();
                    // The MediaStore DATA column yields a filesystem path; a null result skips
                    // loading entirely.
                    realImagePath = getPath(uri);
                    Log.d("getImageGalleryPatH", realImagePath + "");
                    if (realImagePath != null)
                        new LoadImage(data).execute();
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries the content resolver for the DATA column of the picked URI and reads it from the
     * first row; the cursor is closed in finally whether or not the read succeeds.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    // Recompresses the file as JPEG until it is no larger than 1.5 MB
    private String compressBitmap(String mypath) {
        // Bytes per megabyte, so fileSize is in MB: a 2,097,152-byte file gives 2.0 and is
        // recompressed, while 1,048,576 bytes gives 1.0 and is left as it is.
        double pembagi = 1048576;
        File file = new File(mypath);
        bitmap = BitmapFactory.decodeFile(mypath);
        double fileSize = file.length() / pembagi;
        Log.d("fileSize", String.valueOf(fileSize));
        String ret;
        if (fileSize != 0 && (fileSize > 1.5)) {
            try {
                FileOutputStream out = new FileOutputStream(mypath);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                } finally {
                    out.close();
                }
                Log.d("file path", mypath);
                Log.d("fileSizeAfterCompress", String.valueOf(fileSize));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recurses to measure the rewritten file again; "berhasil" comes back once the size is
            // 1.5 MB or less or the file length is zero.
            ret = compressBitmap(mypath);

        } else {
            Log.d("fileSizeNoCompress", String.valueOf(fileSize));
            ret = "berhasil";
        }
        return ret;
    }

    /**
     * Decodes the picked file through StaticVariable.decodeSampledBitmapFromFile with 360 and 640
     * as target dimensions, then writes it losslessly as PNG to a new timestamp-named .jpg file;
     * returns that path, or null if decoding or writing fails.
     */
    private String saveImage(Intent data) {
        File sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(sdCardDirectory.getAbsolutePath() + "/MasjidKu/");
        if (!dir.exists())
            dir.mkdirs();
        // The pattern yields a 14-digit name from the current time down to the second.
        String img_name = StaticVariable.getDate("yyyyMMddHHmmss") + ".jpg";
        File mypath = new File(dir, img_name);
        try {
            bitmap = StaticVariable.decodeSampledBitmapFromFile(realImagePath, 360, 640);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            FileOutputStream out = new FileOutputStream(mypath);
            try {
                // A false return from compress is turned into an IOException, so the catch below
                // removes the partial file and returns null.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                    throw new IOException("compress");
            } finally {
                out.close();
            }
            Log.d("berhasil simpan", mypath.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            mypath.delete();
            return null;
        }
        return mypath.getPath();
    }

    /**
     * Exposes the saved copy to callers outside the fragment; with no image saved, new File(null)
     * throws, the catch logs it and null is returned.
     */
    public File getFile() {
        File newFile = null;
        try {
            newFile = new File(imagePath);
        } catch (Exception e) {
            Log.e("errorMessage", e.getMessage() + "");
        }
        return newFile;
    }

    /**
     * Runs saveImage and then compressBitmap off the UI thread behind a non-cancelable progress
     * dialog, reporting "berhasil" on success and "gagal" when saving failed.
     */
    public class LoadImage extends AsyncTask<String, String, String> {

        Intent data;

        public LoadImage(Intent data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Menyimpan gambar...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String saved = saveImage(data);
            if (saved == null)
                return "gagal";
            // imagePath is set only after a successful save, so a failed attempt keeps the
            // previous path.
            imagePath = saved;
            String ret = compressBitmap(imagePath);
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (!result.equals("berhasil"))
                return;
            // Takes the part after the MasjidKu folder, which is the file name, for the label;
            // this runs only on success because the early return above skips every other result.
            imageName = imagePath.split("/MasjidKu/")[1];
            path.setText(imageName);
            if (result.equals("berhasil")) {
                hapusGambar.setVisibility(View.VISIBLE);
                gambarDipilih.setVisibility(View.VISIBLE);
                gambarDipilih.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.clearCache();
    }
}
