/*
 * Checks a remote server for a newer build and runs the startup or manual-update flow from its
 * reply. The public checkUpdate reads the version code, branch id and server address from the
 * launcher config. The private overload then posts them from a worker thread. The reply is retried
 * when empty, parsed into UpdateProgramData, or turned into a dialog. All UI work goes through
 * Platform.runLater, and when no update is offered an automatic check resumes startup through
 * LauncherController.goNext.
 */
package info.brilezo.extention.update;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.controller.LauncherController;
import info.brilezo.extention.controller.dialog.FindNewVersionController;
import info.brilezo.extention.controller.dialog.UpdateLogController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoWebReadListener;
import info.brilezo.javafx.core.BrilezoController;

import java.io.File;
import java.util.HashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;

/**
 * A single instance is created eagerly and reached through getInstance, so checkCount and
 * updateProgramData are shared by every caller.
 */
public class UpdateManager {
	//key
	public static final String SP_DOWNLOAD_VERSION = "downloadVersion";
	public static final String SP_DOWNLOAD_NAME = "downloadName";
	//app type
	public static final String APP_TYPE_ANDROID_PAD = "android_pad";
	public static final String APP_TYPE_ANDROID_PHONE = "android_phone";
	//file name
	public static final String FILE_VERSION = "file_version";
	public static final String FILE_NAME = "file_name";
	//update level
	public static final int UPDATE_LEVEL_IMPORTANT = 1;
	public static final int UPDATE_LEVEL_NORMAL = 2;
	//instance
	private static UpdateManager instance = new UpdateManager();
	
	/**
	 * Holds the last parsed reply. It is null until a non-empty reply arrives and is written on
	 * the HTTP callback thread.
	 */
	private UpdateProgramData updateProgramData = null;
	/**
	 * Counts calls to the private checkUpdate for the life of the singleton; the shown code never
	 * resets it, so the retry limit covers all checks together.
	 */
	private int checkCount = 0;
	
	public void checkUpdate(String appType, boolean isManualUpdate){
		// Missing config keys fall back to version code 1 and branch id "0".
		checkUpdate(appType, CateXmlConfig.getLauncher().getInt("versionCode", 1),
				CateXmlConfig.getLauncher().getString("subbranchId", "0"), isManualUpdate);
	}
	
	private void checkUpdate(final String appType, final int versionCode, final String subbranchId, final boolean isManualUpdate){
		// The request is built and sent on a worker thread, so every dialog below is wrapped in
		// Platform.runLater.
		BrilezoThreadManager.getInstance().executeSingle(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> postData = new HashMap<String, String>();
				postData.put("appType", appType);
				postData.put("versionCode", String.valueOf(versionCode));
				postData.put("subbranchId", subbranchId);
				
				BrilezoHttpMain.getInstance().getWebContentByPost(CateXmlConfig.getLauncher().getString("webSite", ""), new BrilezoWebReadListener(){
					
					@Override
					public void readResult(String result) {
						// An empty reply counts as a network failure. The check retries while
						// checkCount is below 3, and after that asks whether to keep working with
						// the network down.
						if(result.trim().isEmpty()){
							if(checkCount < 3){
								checkUpdate(appType, versionCode, subbranchId, isManualUpdate);
							}else{
								Platform.runLater(new Runnable() {
									@Override
									public void run() {
										CateDialogHelper.getInstance().showConfirmDialog("当前网络已经断开，请检查网络连接情况，"
												+ "继续使用会造成微信、支付宝订单暂时无法接单，是否继续使用收银系统？", new Consumer<ButtonType>(){
													@Override
													public void accept(ButtonType t) {
														// OK resumes startup only for an automatic check, so
														// OK during a manual check just closes the dialog;
														// CANCEL exits the application.
														if(t == ButtonType.OK && !isManualUpdate){
															LauncherController launcherController = 
																	BrilezoController.getController(
																			info.brilezo.extention.controller.LauncherController.class);
															launcherController.goNext();
														}else if(t == ButtonType.CANCEL){
															CateAppManager.getInstance().exit();
														}
													}
												});
									}
								});
							}
						}else{
							updateProgramData = JSONObject.parseObject(result.trim(), UpdateProgramData.class);
							
							// Shows an error toast when parsing yields no object.
							if(updateProgramData == null){
								Platform.runLater(new Runnable() {
									
									@Override
									public void run() {
										CateDialogHelper.getInstance().showToastDialog("错误的更新信息，请联系客服处理",1);
									}
								});
							}else{
								// An empty apk name means no new version is offered.
								if(updateProgramData.getApkName().isEmpty()){
									Platform.runLater(new Runnable() {
										
										@Override
										public void run() {
											// A manual check shows the stored update log with the
											// current version, or a toast saying the app is up to
											// date when no log is stored.
											if(isManualUpdate){
												String updateLog = CateXmlConfig.getLauncher().getString("updateLog", "");
												String curVersion = CateXmlConfig.getLauncher().getString("versionCode", "");
												
												if(updateLog.isEmpty()){
													CateDialogHelper.getInstance().showToastDialog("当前已是最新版本",1);
												}else{
													CateDialogHelper.getInstance().loadDialogDataUrl(UpdateLogController.PANE_NAME).show();
													BrilezoController.getController(
															UpdateLogController.class).showUpdateLog(updateLog,curVersion);
												}
											}else{
												LauncherController launcherController = 
														BrilezoController.getController(
																info.brilezo.extention.controller.LauncherController.class);
												launcherController.goNext();
											}
										}
									});
								}else{
									pre2download(updateProgramData, isManualUpdate);
								}
							}
						}
					}

					@Override
					public void readListen(String message, String detail) {}
				}, null, postData);
			}
		});
		
		checkCount++;
	}
	
	/**
	 * Only shows an information dialog on the JavaFX thread saying the download finished and the
	 * program must be restarted.
	 */
	public void installProgram(File file){
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				CateDialogHelper.getInstance().showInformationDialog("更新下载已经完成，请点击确定即可完成更新，请重启程序");
			}
		});
	}
	
	/**
	 * Opens the new-version dialog and wires its two choices. Updating now starts launcher.mx in a
	 * new process from the bundled runtime and then calls System.exit(0), even if starting the
	 * process threw. Updating later resumes startup only for an automatic check.
	 */
	private void pre2download(final UpdateProgramData updateProgramData, final boolean isManualUpdate){
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				CateDialogHelper.getInstance().loadDialogDataUrl(FindNewVersionController.PANE_NAME).show();
				BrilezoController.getController(
						FindNewVersionController.class).showUpdateInfo(updateProgramData);
				
				BrilezoController.getController(
						FindNewVersionController.class).setUpdateConfirmListener(new FindNewVersionController.UpdateConfirmListener(){

							@Override
							public void downloadNow() {
								Runtime runtime = Runtime.getRuntime();
								try {
									runtime.exec("runtime/bin/javaw -Dfile.encoding=utf-8 -jar launcher.mx");
								} catch (Exception e) {
									System.err.println(e.getMessage());
								}
								System.exit(0);
							}

							@Override
							public void downloadNextTime() {
								if(!isManualUpdate){
									LauncherController launcherController = 
											BrilezoController.getController(
													info.brilezo.extention.controller.LauncherController.class);
									launcherController.goNext();
								}
							}});
			}
		});
	}
	
	/**
	 * Returns null before any non-empty reply has been parsed.
	 */
	public UpdateProgramData getUpdateProgramData(){
		return updateProgramData;
	}
	
	public static UpdateManager getInstance(){
		return instance;
	}
}
