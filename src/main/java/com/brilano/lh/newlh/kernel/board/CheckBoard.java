/*
 * Keeps a JSON board list in the app's external files directory, copies the bundled
 * DeviceBoard.json asset there on first read, and checks whether the current device model appears
 * in the list. All reads go through getDeviceLimitFileString, which returns an empty string on
 * failure. checkModelToAddBoardHeight records the first matching entry for getBoardItem.
 * compareBoardFile overwrites the stored file with newer JSON.
 */
package com.brilano.lh.newlh.kernel.board;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class CheckBoard {

    private BoardDeviceItemData BOARD_ITEM;
    private final String DEVICE_FILE_NAME = "DeviceBoard.json";

    /**
     * Appends a newline after every line read, so each line ends in a plain \n no matter which
     * separators the input used.
     */
    private String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns zero or -1, then flushes; neither
     * stream is closed here, so closing them is the caller's job.
     */
    private void copyFile(OutputStream out, InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while (true) {
            read = in.read(buffer);
            if (0 < read) {
                out.write(buffer, 0, read);
            } else
                break;
        }
        out.flush();
    }

    /**
     * Builds the path device/DeviceBoard.json under the external files directory and creates the
     * device folder first if it is missing.
     */
    private String getDeviceBoardFilePath(Context context) {
        String destFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/device";
        File file = new File(destFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        destFilePath += "/" + DEVICE_FILE_NAME;
        return destFilePath;
    }


    /**
     * On first run the asset is opened a second time for reading, because copyFile has already
     * used up the first stream. Any exception is printed, and the method returns an empty string,
     * which callers treat as no data.
     */
    private String getDeviceLimitFileString(Context mContext) {

        String destFilePath = getDeviceBoardFilePath(mContext);
        File file = new File(destFilePath);

        if (!file.exists()) {
            // First run: copy the bundled asset to external storage, then read the asset
            try {
                InputStream inputStream = mContext.getAssets().open(DEVICE_FILE_NAME);
                OutputStream outputStream = new FileOutputStream(destFilePath);
                copyFile(outputStream, inputStream);
                inputStream.close();
                outputStream.close();
                return convertStreamToString(mContext.getAssets().open(DEVICE_FILE_NAME));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                InputStream inputStream = new FileInputStream(file);
                return convertStreamToString(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    private List<BoardDeviceItemData> openFileToListData(Context mContext) {
        List<BoardDeviceItemData> data = null;
        // A null result means there is no readable data, and callers must check for it before
        // iterating.
        if (!getDeviceLimitFileString(mContext).equals("")) {

            BoardVersionList boardList = new Gson().fromJson(getDeviceLimitFileString(mContext), BoardVersionList.class);
            data = boardList.getListArray();
        }

        return data;
    }

    public boolean checkModelToAddBoardHeight(Context mContext) {
        // Example: a Build.MODEL of sm-t500 becomes SM-T500 and matches an entry whose modelName
        // is t500, because both sides are upper-cased before contains; the first match in list
        // order wins.
        String model = Build.MODEL.toUpperCase();
        if (openFileToListData(mContext) != null) {
            for (BoardDeviceItemData item : openFileToListData(mContext)) {
                if (model.contains(item.getModelName().toUpperCase())) {
                    // Left unchanged when nothing matches, so a match from an earlier call on this
                    // instance remains.
                    BOARD_ITEM = item;
                    return true;
                }
            }
        }
        return false;
    }

    public BoardDeviceItemData getBoardItem() {
        return BOARD_ITEM;
    }

    public void compareBoardFile(Context mContext, String newJSONData) {
        // The stored-text check also seeds the file on first run, so a later call can compare
        // against it.
        if (newJSONData.equals("") || getDeviceLimitFileString(mContext).equals("")) {
            return;
        }
        BoardVersionList boardData = new Gson().fromJson(newJSONData, BoardVersionList.class);
        BoardVersionList oldBoardData = new Gson().fromJson(getDeviceLimitFileString(mContext), BoardVersionList.class);
        // Overwrite the stored board list only when the new data has a higher version
        if (boardData.getVersion() > oldBoardData.getVersion()) {
            String path = mContext.getExternalFilesDir(null).getAbsolutePath();
            try {
                File file = new File(path + "/device" + "/" + DEVICE_FILE_NAME);
                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter myOutWriter =
                        new OutputStreamWriter(fOut);
                myOutWriter.append(newJSONData);

                myOutWriter.close();

                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
