/*
 * Video player item built from one article content block. The constructors copy the url, headline,
 * size, video id and length out of the content at construction, so later changes to the content
 * are not seen. Unknown JSON keys are logged with the class name.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import de.qualatra.android.generic.model.ModelUtils;
import de.velbefen.android.generic.ui.view.video.ResizableVideoSurfaceView;

public class VideoStream extends ResizableVideoSurfaceView.VideoItem {

	public String src;
	private String articleId;
	private String videoHeadline;
	private String adUnit;
	private String videoId;
	public int width;
	public int height;
	private String length;
	private int navigationId;

	public VideoStream(ArticleDetailContent content, String articleId, String adUnit, int navigationId) {
		this.src = content.videoUrl;
		this.articleId = articleId;
		this.videoHeadline = content.headline;
		this.adUnit = adUnit;
		this.width = content.width;
		this.height = content.height;
		this.videoId = content.videoId;
		this.length = content.length;
		this.navigationId = navigationId;
	}

	/**
	 * Takes the article's content id and the ad unit of its top ad slot, or null when the
	 * container or its top slot is missing.
	 */
	public VideoStream(ArticleDetailContent content, ArticleDetail article, int navigationId) {
		this(content, article.getContentId(), (article.getAdIdsContainer() == null || article.getAdIdsContainer().top == null) ? null
				: article.getAdIdsContainer().top.adUnit, navigationId);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * The stored width and height serve as both display and original video size.
	 */
	@Override
	public int getOriginalVideoHeight() {
		return height;
	}

	@Override
	public int getOriginalVideoWidth() {
		return width;
	}

	@Override
	public String getSrc() {
		return src;
	}

	@Override
	public String getArticleId() {
		return articleId;
	}

	@Override
	public String getVideoHeadline() {
		return videoHeadline;
	}

	@Override
	public String getVideoLength() {
		return length;
	}

	@Override
	public String getAdUnit() {
		return adUnit;
	}

	/**
	 * Falls back to the stream url when the content carried no video id.
	 */
	@Override
	public String getVideoId() {
		return videoId != null ? videoId : getSrc();
	}

	@Override
	public int getNavigationId() {
		return navigationId;
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}
}
