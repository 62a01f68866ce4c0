/*
 * Runs a batch of housekeeping through start: it checks that external storage is mounted, then
 * clears image message files, pending files, old logs, stale resources and the temp directory, and
 * finally applies the ad switch and purges expired stories. Each cleanup step is its own method,
 * and each step has its own gate on how often it runs. Image cleanup is gated by the static
 * lastCleanTime, held in memory only. Log cleanup is gated by a timestamp saved in account
 * settings, and resource cleanup by a preference flag that stops it once set to 1.
 */
package com.cyvolin.selfieplus.data;

import android.os.Environment;

import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.message.ImageMsgInfo;
import com.lemon.faceu.common.message.MsgUtil;
import com.lemon.faceu.common.storage.PendingFile;
import com.lemon.faceu.common.storage.ResourceInfo;
import com.lemon.faceu.common.util.DirUtil;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.sdk.utils.DateUtil;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.advertisement.AdManager;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BackgroundCleanupTask {
	public void start() {
		String state = Environment.getExternalStorageState();
		// An unmounted card ends the call here, so none of the later steps run, including the ad
		// switch and the story purge.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Logger.i("BackgroundTask", "sdcard is not mount");
			return;
		}
		deleteStaleImages();
		clearPendingFiles();
		// Setting 20020 holds the time of the last log cleanup; its default 0 makes the first
		// check pass, since any current time minus 0 exceeds a day.
		long lastTime = GlobalEnv.getInstance().getAccount().getSettingStorage().getLong(20020, 0);
		long nowTime = System.currentTimeMillis();
		// 1000*60*60*24 is 86,400,000 ms, computed in int without overflow.
		if (nowTime - lastTime > 1000 * 60 * 60 * 24) {
			// The new time is stored before deleting, so the next attempt waits a day even if
			// deletion fails partway.
			GlobalEnv.getInstance().getAccount().getSettingStorage().setLong(20020, System.currentTimeMillis());
			deleteOldLogs();
		}
		int firstLaunchClear = GlobalEnv.getInstance().getPreferences().getInt(13, 0);
		// Preference 13 stays 0 until the block below sets it to 1 and flushes it, so
		// deleteStaleResources runs only while that flag is still 0.
		if (0 == firstLaunchClear) {
			Logger.d("BackgroundTask", "first launch clear!");
			deleteStaleResources();
			GlobalEnv.getInstance().getPreferences().setInt(13, 1);
			GlobalEnv.getInstance().getPreferences().flush();
		}
		// Unlike the steps above, the temp directory is removed on every call that gets past the
		// mount check.
		DirUtil.removeDir(Paths.tempDir);

		int adSwitch = GlobalEnv.getInstance().getAccount().getSettingStorage().getInt(20085, 0);
		// Only the exact value 1 enables ads; the default 0 and any other value disable them.
		if (1 == adSwitch) {
			AdManager.getInstance().enable();
		} else {
			AdManager.getInstance().disable();
		}
		Logger.i("BackgroundTask", "delete story count: " + GlobalEnv.getInstance().getAccount().getStoryStorage().deleteExpired());
	}

	void deleteOldLogs() {
		File logDir = new File(Paths.logDir);
		// listFiles returns null when the directory is missing or can't be read, hence the check.
		File[] fileList = logDir.listFiles();
		if (null == fileList) {
			return;
		}
		for (File file : fileList) {
			String name = file.getName();
			// Candidates are names starting with "Fu" and ending ".flog", or any name ending
			// ".xlog"; both kinds are parsed with the "Fu" prefix, and a null date keeps the file.
			if ((name.startsWith("Fu") && name.endsWith(".flog")) || name.endsWith(".xlog")) {
				Date fileDate = DateUtil.parseFileDate("Fu", name);
				// Five days is 432,000,000 ms, still inside int range; at 25 days the int product
				// would pass 2,147,483,647, so a longer period needs long arithmetic.
				if (null != fileDate && System.currentTimeMillis() - fileDate.getTime() > 1000 * 60 * 60 * 24 * 5) {
					Logger.d("BackgroundTask", "delete log file %s, result: %b", name, file.delete());
				}
			}
		}
	}

	/**
	 * Static and starting at 0, so the first deleteStaleImages call in a process always runs and
	 * later ones in that process wait a day; the value is not saved across restarts.
	 */
	static long lastCleanTime = 0;

	void deleteStaleImages() {
		long nowTime = DisplayUtil.getCurrentTime();
		Logger.d("BackgroundTask", "go background callback, delimg, mLastTime:%d, mNowTime:%d", lastCleanTime, nowTime);
		// 每天只删除一次过期文件
		if (nowTime - lastCleanTime > 1000 * 60 * 60 * 24) {
			lastCleanTime = nowTime;
			List<ImageMsgInfo> imgPathList = GlobalEnv.getInstance().getAccount().getImageMsgStorage().getImageMsgList();
			int count = 0;
			// Worked case: with one deletable file, one record whose file is already gone and one
			// customer message with a file, the first file is deleted and counted, the second
			// record is removed by the check below without counting, and the third is kept,
			// leaving count 1.
			for (int i = 0; i < imgPathList.size(); i++) {

				Logger.d("BackgroundTask", "delimg, imglocalid:%d, filepath:%s", imgPathList.get(i).getLocalId(),
						imgPathList.get(i).getFilePath());
				File file = new File(imgPathList.get(i).getFilePath());
				// A path that isn't a file falls through to the existence check below, as does a
				// failed delete.
				if (!file.isFile()) {

				} else if (MsgUtil.isCustomerMsg(imgPathList.get(i))) {
					Logger.d("BackgroundTask", "img msg is customer msg ,have no use for delete");
					// Skipping here also skips the existence check, so a customer message with a
					// file keeps both.
					continue;
				} else if (!file.delete()) {
				} else {
					GlobalEnv.getInstance().getAccount().getImageMsgStorage().deleteById(imgPathList.get(i).getLocalId());
					count++;
				}

				// Records whose file is gone are dropped here unless they are customer messages; a
				// record just deleted above reaches this deleteById a second time.
				if (!file.exists()) {
					if (MsgUtil.isCustomerMsg(imgPathList.get(i))) {
						Logger.d("BackgroundTask", "img msg is customer msg ,have no use for delete");
					} else {
						GlobalEnv.getInstance().getAccount().getImageMsgStorage().deleteById(imgPathList.get(i).getLocalId());
					}

				}
			}
			Logger.d("BackgroundTask", "delimg, finish, count:%d", count);
		}
	}

	void deleteStaleResources() {
		List<ResourceInfo> oldList = GlobalEnv.getInstance().getResourceStorage().getAll();
		for (int i = 0; i < oldList.size(); i++) {
			ResourceInfo info = oldList.get(i);
			// Only status 0 is removed; for id 12 and version 3 the directory is resourceDir +
			// "/12_3". The storage records themselves are left in place.
			if (info.getStatus() == 0) {
				DirUtil.removeDir(Paths.resourceDir + "/" + info.getId() + "_" + info.getVersion());
			}
		}
	}

	void clearPendingFiles() {
		if (null == GlobalEnv.getInstance().getPendingFileStorage()) {
			return;
		}

		List<PendingFile> fileList = GlobalEnv.getInstance().getPendingFileStorage().getAll();

		// An empty list makes no batch delete call.
		if (fileList.size() > 0) {
			for (PendingFile file : fileList) {
				FileHelper.deleteFile(file.getPath());
				FileHelper.deleteFile(file.getExtraPath());
			}
			// The records go in one batch after each path and extra path has been deleted.
			GlobalEnv.getInstance().getPendingFileStorage().delete(fileList);
		}
	}

}
