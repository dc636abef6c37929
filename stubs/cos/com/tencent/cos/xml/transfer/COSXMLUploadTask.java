/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One file PUT to the endpoint, signed with the temporary credentials: header "Authorization:
 * q-ak=<secretId>&q-signature=<hex HmacSHA1(secretKey, "put\n<bucket>/<key>")>" and the session
 * token in "x-cos-security-token". The outcome goes to the listener once both are there; a
 * cancelled task reports nothing.
 */
public final class COSXMLUploadTask {
    private final CosXmlService service;
    private final PutObjectRequest request;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;
    private CosXmlResultListener listener;
    private boolean done;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlService service, PutObjectRequest request) {
        this.service = service;
        this.request = request;
        Thread thread = new Thread(this::run, "cos-upload");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        this.listener = listener;
        deliver();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    private void run() {
        String object = request.getBucket() + "/" + request.getCosPath();
        try {
            // Reads the whole file into memory and sends it in one PUT, where the SDK's upload
            // task switches to multipart upload for large files.
            byte[] data = Files.readAllBytes(Paths.get(request.getSrcPath()));
            QCloudLifecycleCredentials credentials = service.getCredentialProvider().getCredentials();
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.getSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder signature = new StringBuilder();
            for (byte b : mac.doFinal(("put\n" + object).getBytes(StandardCharsets.UTF_8))) {
                signature.append(String.format("%02x", b));
            }
            String url = service.getEndpoint() + object;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            // Only q-ak and a signature over method and path are sent, where COS signing also
            // carries sign time, key time and the signed header and parameter lists.
            c.setRequestProperty("Authorization", "q-ak=" + credentials.getSecretId() + "&q-signature=" + signature);
            c.setRequestProperty("x-cos-security-token", credentials.getToken());
            c.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            int status = c.getResponseCode();
            if (status / 100 == 2) {
                CosXmlResult ok = new CosXmlResult();
                ok.accessUrl = url;
                finish(ok, null, null);
            } else {
                InputStream err = c.getErrorStream();
                String body = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
                finish(null, null, new CosXmlServiceException("HTTP " + status + " " + body));
            }
            c.disconnect();
        } catch (Exception e) {
            finish(null, new CosXmlClientException(e), null);
        }
    }

    private synchronized void finish(CosXmlResult result, CosXmlClientException client, CosXmlServiceException service) {
        this.result = result;
        this.clientException = client;
        this.serviceException = service;
        done = true;
        deliver();
    }

    private void deliver() {
        if (!done || listener == null || cancelled) return;
        CosXmlResultListener l = listener;
        listener = null;
        if (result != null) l.onSuccess(request, result);
        else l.onFail(request, clientException, serviceException);
    }
}
