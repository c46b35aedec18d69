/*
 * Downloads the first map archive listed in NetworksInfo on a background thread. It saves the
 * archive as a zip in the minecraftWorlds folder on external storage and unpacks it there. The
 * zip's own path and every entry path are checked to stay inside that folder before anything is
 * extracted. Success or failure goes to Callback on the main thread through onPostExecute.
 */
package com.welletro.mcpe.o9811110000m;

import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.JsonSyntaxException;
import com.welletro.mcpe.o9811110000.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    private final AppInfo.NetworksInfo info;
    private final Callback callback;

    public DownloadTask(Callback callback, AppInfo.NetworksInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Assumes maps holds at least one entry; the catch below covers only IO and JSON errors.
        String fileUrl = info.maps.get(0).mapUrl;

        Retrofit retrofit = null;
        try {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://" + MainActivity.SERVER)
                    .build();

            FileDownloadService downloadService = retrofit.create(FileDownloadService.class);

            // Because mapUrl goes through @Url, an absolute URL replaces the base URL, while a
            // relative one resolves against the server.
            Call<ResponseBody> call = downloadService.downloadFileWithDynamicUrlSync(fileUrl);
            Response<ResponseBody> response;

            response = call.execute();

            // Non-2xx responses fall through to return false.
            if (response.isSuccessful()) {
                return writeResponseBodyToDisk(response.body());

            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onFileDownloaded(success);
    }

    // Saves the map archive into the Minecraft worlds folder and unpacks it there
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        String dirPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";

        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Rejects a map name that would resolve outside dir, such as one containing "../".
            File f = new File(dirPath + "/" + info.maps.get(0).mapName + ".zip");
            if (!isInsideDir(dir, f)) {
                return false;
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(f);

                // Copies the body in 4 KB chunks until read returns -1 at end of stream.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                // Flush so every byte is on disk before zip4j reopens the same file.
                outputStream.flush();
                ZipFile zipFile = new ZipFile(f);
                // A single escaping entry aborts the whole extraction; the downloaded zip is left
                // in place.
                for (Object header : zipFile.getFileHeaders()) {
                    String entryName = ((FileHeader) header).getFileName();
                    if (!isInsideDir(dir, new File(dir, entryName))) {
                        return false;
                    }
                }
                // Entries are unpacked next to the zip, directly into the worlds folder.
                zipFile.extractAll(dirPath);

                return true;
            } catch (IOException | ZipException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such as
     * "minecraftWorlds2" from passing the prefix test.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    interface FileDownloadService {
        @GET
        Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
    }

    public interface Callback {
        void onFileDownloaded(boolean success);
    }
}
