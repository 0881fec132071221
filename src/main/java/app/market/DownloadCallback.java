/*
 * Feeds download completion back into the launch sequence, recording the finished file list as
 * installed before the game starts.
 */
package app.market;

import java.util.List;

import app.common.Downloader;

/**
 * Downloader に渡すリスナ。起動シーケンスを保持する。
 */
public class DownloadCallback implements Downloader.DownloadListener {

	public final LaunchSequence owner;

	public DownloadCallback(LaunchSequence owner) {
		this.owner = owner;
	}

	@Override
	public void onDownloaded(List<String> files) {
		owner.loader.markInstalled(files);
		owner.startGame();
	}
}
