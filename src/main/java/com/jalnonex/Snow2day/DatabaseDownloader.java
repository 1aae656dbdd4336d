/*
 * Fetches a database file from the app server and buffers it entirely in memory. It then writes
 * the file to a temp_ name in the database directory and renames it over the live file when the
 * result is larger than 8000 bytes. readFileBytes is a separate static helper that loads a whole
 * file into an array sized from its length. downloadDatabase returns false on any exception during
 * fetch or write, and also when the file is too small.
 */
package com.jalnonex.Snow2day;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalnonex.Snow2day.util.AppMessages;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class DatabaseDownloader {

    private static int bufferSize = 10240;

    /**
     * The array length is f.length() cast to int. If the file cannot be opened, the zero-filled
     * array of that length is returned unchanged.
     */
    public static byte[] readFileBytes(File f) {
        int totalFileLength = (int) f.length();
        byte[] fBytes = new byte[totalFileLength];

        byte[] byteChunk = new byte[fBytes.length];

        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return fBytes;
        }

        try {
            // A single read may return fewer bytes than asked for, so the remainder is read into
            // byteChunk and copied at offset totalFileLength - remainingBytes. For example, a
            // 10000-byte file with a first read of 8192 leaves 1808 bytes, which are copied to
            // offset 8192.
            int bytesRead = inputStream.read(fBytes, 0, fBytes.length);

            // read all bytes from the file
            if (bytesRead < totalFileLength) {
                int remainingBytes = totalFileLength - bytesRead;
                while (remainingBytes > 0) {
                    bytesRead = inputStream.read(byteChunk, 0, remainingBytes);
                    // copy(bytesRead)bytes from chunk to the file bytes
                    System.arraycopy(byteChunk, 0, fBytes, totalFileLength - remainingBytes, bytesRead);
                    remainingBytes -= bytesRead;
                }
            }
        } catch (IOException e) {
            // On a read error, the partly filled array is still returned after the stream is
            // closed.
            AppMessages.log(e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fBytes;
    }

    public void setDownloading(boolean status){

    }

    /**
     * dbFile is the file name both on the server and locally. A non-null folder is inserted as a
     * subdirectory of the program files path.
     */
    public boolean downloadDatabase(String dbFile, String folder) {

        AppMessages.log("## Transferencias.descargar_db(" + dbFile + "," + folder + ")");
        InputStream inputStreamFile = null;
        ByteArrayOutputStream byteOutputStream = null;
        FileOutputStream fos = null;
        setDownloading(true);
        try {
            Random random = new Random();
            URL url = null;
            if(folder==null) {
                // The random query value makes each request URL different, so an intermediate
                // cache cannot answer with an earlier copy.
                url = new URL(AppConstants.serverUrl(AppConstants.devicesUrl + AppConstants.programFilesPath + dbFile + "?_=" + random.nextInt()));
            }else{
                url = new URL(AppConstants.serverUrl(AppConstants.devicesUrl + AppConstants.programFilesPath + folder + "/" + dbFile + "?_=" + random.nextInt()));
            }
            // The connection is wrapped for Firebase Performance monitoring. Timeouts are 25 s to
            // connect and 50 s between reads.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(50000);

            inputStreamFile = connection.getInputStream();
            BufferedInputStream bufferedInputStream;

            bufferedInputStream = new BufferedInputStream(inputStreamFile, bufferSize);

            byte[] fileBuffer = new byte[50];
            int bytesRead = 0;
            byteOutputStream = new ByteArrayOutputStream();

            // The whole body is held in memory before any file is opened, so a failure during the
            // read leaves the temp file untouched.
            while ((bytesRead = bufferedInputStream.read(fileBuffer, 0, fileBuffer.length)) != -1) {
                byteOutputStream.write(fileBuffer, 0, bytesRead);
            }


            // Writing under the temp_ name keeps the current database in place until the size
            // check below passes.
            fos = new FileOutputStream(AppConstants.databasePath + "temp_" + dbFile);

            fos.write(byteOutputStream.toByteArray());
            fos.close();

            bufferedInputStream.close();


        } catch (Exception e) {
            e.printStackTrace();

            AppMessages.log("Descarga DB " + dbFile + " ,error: " + e.getMessage());

            return false;
        }
        setDownloading(false);
        AppMessages.log("### Renombrando.. " + dbFile);

        File file = new File(AppConstants.databasePath + "temp_" + dbFile);
        File newFile = new File(AppConstants.databasePath + dbFile);

        // A temp file of 8000 bytes or less counts as a failed download and stays under its temp
        // name.
        if (file.length() > 8000) {
            // A failed rename is only logged; the method still returns true once the size check
            // has passed.
            boolean fileRenamed = file.renameTo(newFile);
            if (!fileRenamed) {
                AppMessages.log("#Error renombrando ");
            }
            long newFileSize = newFile.length();
            AppMessages.log("### Descarga " + dbFile + " OK");
            AppMessages.log("### Tamanioo " + newFileSize);

            return true;
        } else {
            AppMessages.log("Detectado un tamaño de base de datos muy pequeño\nSe considera fallo en la descarga!!");
            return false;
        }

    }

}
