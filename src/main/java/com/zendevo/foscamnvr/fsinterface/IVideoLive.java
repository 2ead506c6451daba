package com.zendevo.foscamnvr.fsinterface;

/**
 * Video actions of a live screen: open/close by layout (1/4/9), reopen and progress.
 */
public interface IVideoLive {
	public void openOneScreenVideo();

	public void openFourScreenVideo();

	public void openNineScreenVideo();

	public void chosePreviewUI();

	public void chosePlaybackUI();

	public void reOpenVideo(int channel);

	public void openFirstScreenVideo();

	public void closeAllVideo();

	public void closeMultiChannelVideo();

	public void openCurrVideo();

	public void openFormerVideo();

	public void showMultiProgress();
}
