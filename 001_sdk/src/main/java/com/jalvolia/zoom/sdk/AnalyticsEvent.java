package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Locale;

final class AnalyticsEvent implements Callback, Runnable {
    private String debugMessage;
    private String eventType;
    private long eventTime;
    private String sessionId;
    private String eventTimestamp;

    AnalyticsEvent(String debugMessage, String eventType, long eventTime, String sessionId, String eventTimestamp)
    {
        this.debugMessage = debugMessage;
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.sessionId = sessionId;
        this.eventTimestamp = eventTimestamp;
    }

    @Override
    public final void run()
    {
        Analytics.initClient();
        JsonObject user_properties = new JsonObject();
        user_properties.addProperty("deviceName", Build.PRODUCT);
        user_properties.addProperty("deviceModel", Build.MODEL);
        user_properties.addProperty("deviceOsVersion", Build.VERSION.RELEASE);
        user_properties.addProperty("deviceOsType", "Android");
        user_properties.addProperty("debugMessage", debugMessage != null ? debugMessage : "(none)");
        user_properties.addProperty("zoomAppToken", SdkInitializer.licenseKey);
        user_properties.addProperty("zoomAppNamespace", ZoomClient.packageName);
        user_properties.addProperty("zoomAppName", ZoomClient.deviceId);
        JsonObject objectwd = new JsonObject();
        objectwd.addProperty("device_id", ZoomClient.keyHash);
        objectwd.addProperty("event_type", eventType);
        objectwd.addProperty("time", eventTime);
        objectwd.addProperty("platform", "Android");
        objectwd.addProperty("os_version", Build.VERSION.RELEASE);
        objectwd.addProperty("session_id", sessionId);
        objectwd.addProperty("timestamp", eventTimestamp);
        objectwd.addProperty("app_version", ZoomSDK.version());
        objectwd.addProperty("device_brand", Build.BRAND);
        objectwd.addProperty("device_type", Build.MODEL);
        if (ZoomClient.telephonyManager != null) {
            objectwd.addProperty("carrier", ZoomClient.telephonyManager.getNetworkOperatorName());
        }
        objectwd.addProperty("language", Locale.getDefault().toString());

        objectwd.add("user_properties", user_properties); /* <= inner object */

        Request apiCall = null;
        FormBody apiRequest = new FormBody.Builder()
                .add("api_key", "")
                .addEncoded("event", objectwd.toString())
                .build();
        apiCall = new Request.Builder().url("https://api.amplitude.com/httpapi").post(apiRequest).build();
        Analytics.client.newCall(apiCall).enqueue(this);
    }

    @Override
    public final void onResponse(Call call, Response apiResponse) throws IOException
    {
        apiResponse.close();
    }

    @Override
    public final void onFailure(Call call, IOException e)
    {
    }

    AnalyticsEvent()
    {
    }

    static byte[] readEncryptedFile(Context context, String filename)
        throws Exception
    {
        FileInputStream fileInput = context.openFileInput(filename);
        return readAllBytes(fileInput);
    }

    private static byte[] readAllBytes(FileInputStream fis)
            throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] data = new byte[(int)fis.getChannel().size()];
        while (fis.available() > 0) {
            int bytesReadCount = fis.read(data);
            buf.write(data, 0, bytesReadCount);
        }
        fis.close();

        return buf.toByteArray();
    }

    static void writeEncryptedFile(File file, byte[] key, byte[] data)
        throws Exception
    {
        byte[] encDump = new AesCipher(key).encrypt(data);
        OutputStream fileOutputStream = new FileOutputStream(file);
        try {
            fileOutputStream.write(encDump);
        }
        catch (IOException ioEx)
        {
            /* Propagate out */
            throw ioEx;
        }
        finally {
            fileOutputStream.close();
        }
    }

    static byte[] decryptFile(File file, byte[] key)
        throws Exception
    {
        FileInputStream fileInput = new FileInputStream(file);
        byte[] encryptedBytes = readAllBytes(fileInput);
        return new AesCipher(key).decrypt(encryptedBytes);
    }

    static byte[] decryptFile(Context context, String filename, byte[] key)
        throws Exception
    {
        FileInputStream fileInput = context.openFileInput(filename);
        byte[] encryptedBytes = readAllBytes(fileInput);
        return new AesCipher(key).decrypt(encryptedBytes);
    }

    static <T> T readObject(String fpath)
    {
        File sFile = new File(fpath);
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        Object readObject = null;

        try
        {
            fis = new FileInputStream (sFile);
            oin = new ObjectInputStream (fis);
            readObject = oin.readObject ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            readObject = null;
        } finally
        {
            if (oin != null)
            {
                try
                {
                    oin.close ();
                } catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }

            if (fis != null)
            {
                try
                {
                    fis.close ();
                } catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }

            sFile.deleteOnExit();
        }

        return (T)readObject;
    }

    @SuppressWarnings("SameParameterValue")
    static String writeObject(Context context, String fpath, Object ser)
    {
        String returnPath = null;
        File sFile = new File(context.getCacheDir(), fpath);
        FileOutputStream fout = null;
        ObjectOutputStream oos = null;

        try {
            fout = new FileOutputStream(sFile);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(ser);
            returnPath = sFile.getPath();
        }
        catch (IOException e) {
            Log.getStackTraceString(e);
        }
        finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fout != null) {
                try
                {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnPath;
    }
};
