package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalvolia.zoom.sdk.libs.br;
import com.jalvolia.zoom.sdk.libs.by;
import com.jalvolia.zoom.sdk.libs.ch;
import com.jalvolia.zoom.sdk.libs.ck;
import com.jalvolia.zoom.sdk.libs.e;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Locale;

final class AnalyticsEvent implements br, Runnable {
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
        e user_properties = new e();
        user_properties.ॱ("deviceName", Build.PRODUCT);
        user_properties.ॱ("deviceModel", Build.MODEL);
        user_properties.ॱ("deviceOsVersion", Build.VERSION.RELEASE);
        user_properties.ॱ("deviceOsType", "Android");
        user_properties.ॱ("debugMessage", debugMessage != null ? debugMessage : "(none)");
        user_properties.ॱ("zoomAppToken", SdkInitializer.licenseKey);
        user_properties.ॱ("zoomAppNamespace", ZoomClient.packageName);
        user_properties.ॱ("zoomAppName", ZoomClient.deviceId);
        e objectwd = new e();
        objectwd.ॱ("device_id", ZoomClient.keyHash);
        objectwd.ॱ("event_type", eventType);
        objectwd.ˊ("time", eventTime);
        objectwd.ॱ("platform", "Android");
        objectwd.ॱ("os_version", Build.VERSION.RELEASE);
        objectwd.ॱ("session_id", sessionId);
        objectwd.ॱ("timestamp", eventTimestamp);
        objectwd.ॱ("app_version", ZoomSDK.version());
        objectwd.ॱ("device_brand", Build.BRAND);
        objectwd.ॱ("device_type", Build.MODEL);
        if (ZoomClient.telephonyManager != null) {
            objectwd.ॱ("carrier", ZoomClient.telephonyManager.getNetworkOperatorName());
        }
        objectwd.ॱ("language", Locale.getDefault().toString());

        objectwd.ॱ("user_properties", user_properties); /* <= inner object */

        ck apiCall = null;
        by apiRequest = new by.B()
                .ॱ("api_key", "")
                .ˋ("event", objectwd.toString())
                .ˋ();
        apiCall = new ck.I().ॱ("https://api.amplitude.com/httpapi").ˏ(apiRequest).ˎ();
        Analytics.client.ˋ(apiCall).ˎ(this);
    }

    @Override
    public final void ˎ(ch apiResponse) throws IOException
    {
    }

    @Override
    public final void ॱ()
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
