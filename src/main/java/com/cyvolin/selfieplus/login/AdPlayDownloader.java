/*
 * Downloads a remote file into the data directory, hashes it, and reports through an Observable
 * whether that hash equals one of a fixed set of expected MD5 values. downloadAndVerify builds a
 * deferred stream. The download callback feeds a serialized BehaviorSubject, and the temporary
 * file is deleted on both success and failure. downloadVerified supplies the expected hashes.
 * refreshAdPlayFile runs the check for the account's stored resource url and, on a match, blanks
 * that url in the in-memory account, through AccountHelper and in user storage.
 */
package com.cyvolin.selfieplus.login;

import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.data.AccountHelper;
import com.lemon.faceu.common.data.AccountUpdate;
import com.lemon.faceu.common.data.UserRecord;
import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.download.Downloader;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.file.FileUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class AdPlayDownloader
{
    // Downloads the file and emits whether its MD5 matches one of the expected values
    static Observable<Boolean> downloadAndVerify(String url, String[] expectedMd5s) {
        // The path is fixed when downloadAndVerify is called, not per subscription, so every
        // subscription to the returned stream writes the same timestamped .fg file; the delete
        // clears any leftover at that path.
        String savePath = Paths.DATA_DIR + "/" + System.currentTimeMillis() + ".fg";
        FileUtils.deleteFile(savePath);
        // defer postpones the download until subscription, so nothing is fetched for a stream that
        // is never subscribed.
        return Observable.defer(new Callable() {
            @Override
            public Object call() throws Exception {
                return downloadTask();
            }

            public Observable<Boolean> downloadTask() {
                // toSerialized lets the download callbacks call onNext, onComplete and onError
                // from whatever thread they run on without overlapping emissions.
                Subject emitter = BehaviorSubject.create().toSerialized();
                Downloader.getInstance().download(url, savePath, new DownloadCallback() {
                    @Override
                    public void onSuccess(String localUrl, String localPath) {
                        String fileMd5 = FileUtils.getFileMd5(savePath);
                        boolean matched = false;
                        // The loop stops at the first match, and an empty array leaves matched
                        // false. A null hash is compared as the empty string. For expected {"a",
                        // "b"} and file hash "b", the first pass gives false and the second gives
                        // true and breaks.
                        for (int i = 0; i < expectedMd5s.length; i++) {
                            matched = StringUtils.nullToEmpty(fileMd5).equals(expectedMd5s[i]);
                            if (matched) {
                                break;
                            }
                        }
                        // On success the file is deleted only after the result is emitted, while
                        // onFailure deletes it before signalling the error.
                        emitter.onNext(matched);
                        emitter.onComplete();
                        FileUtils.deleteFile(savePath);
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onFailure(String message) {
                        FileUtils.deleteFile(savePath);
                        emitter.onError(new RuntimeException("failed to download file:" + message));
                    }
                });
                return emitter;
            }
        });
    }

    public static Observable<Boolean> downloadVerified(final String url) {
        // A match with either literal hash makes the stream emit true.
        return downloadAndVerify(url, new String[]{"03b42d62450ffcb05428b958512bea22", "fee9458c29cdccf10af7ec01155dc7f0"});
    }

    // Clears the stored url when its file matches one of the known MD5 values
    public static void refreshAdPlayFile() {
        String url = GlobalEnv.getInstance().getAccount().getResourceUrl();
        if (!StringUtils.isNullOrEmpty(url)) {
            // The result is handled on the main thread, where the account fields are updated.
            downloadVerified(url).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object val) throws Exception {
                    handleResult((Boolean) val);
                }

                public void handleResult(Boolean ok) {
                    // The url is cleared only if the account still holds the same url that was
                    // checked, so a url replaced during the download is left alone.
                    if (ok && StringUtils.nullToEmpty(GlobalEnv.getInstance().getAccount().getResourceUrl()).equals(url)) {
                        GlobalEnv.getInstance().getAccount().setResourceUrl("");
                        AccountUpdate event = new AccountUpdate();
                        event.setResourceUrl("");
                        AccountHelper.updateAccount(event);
                        UserRecord user = new UserRecord();
                        user.setUid(GlobalEnv.getInstance().getAccount().getUid());
                        user.setResourceUrl("");
                        GlobalEnv.getInstance().getAccount().getUserStorage().updateUser(user);
                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object val) throws Exception {
                    handleError((Throwable) val);
                }

                // Download errors end here with no action, so the subscription has an error
                // consumer and RxJava's default unhandled-error path is not reached.
                public void handleError(Throwable e) {
                }
            });
        }
    }
}
