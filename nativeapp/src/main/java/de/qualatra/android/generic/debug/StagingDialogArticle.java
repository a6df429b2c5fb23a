/*
 * Shows a dialog for opening one article or section by URL or ID, with an article type picked from
 * a spinner. The constructor builds the layout at once and lists saved history entries as tappable
 * rows; tapping a row refills the text field and, when the adapter knows the stored type, the
 * spinner. setData must be called after construction to fill the spinner, restore the last URL and
 * type index and set the first articleType. Without setData the spinner has no adapter, so history
 * taps only fill the text. Confirming opens a section for CATEGORY and an article for any other
 * type, including null. It then writes the index, URL and history entry to preferences and
 * dismisses.
 */
package de.qualatra.android.generic.debug;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.GujSectionEntry.ArticleType;
import de.qualatra.android.generic.ui.view.AbstractButton;
import de.qualatra.android.generic.ui.view.SternButton;
import de.qualatra.android.generic.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Dialog in which the user can enter a URL or ID for opening a single article or section
 * 
 */
public class StagingDialogArticle extends Dialog implements AdapterView.OnItemSelectedListener {

	private EditText editText;
	/**
	 * Type used by confirm; stays null until setData runs, and is null when the chosen entry was
	 * built without a type.
	 */
	private ArticleType articleType;
	private ArticleChoiceAdapter adapter;
	private Spinner spinner;
	/**
	 * Spinner position, written to preferences on confirm so setData can restore it next time.
	 */
	private int selectedIndex;

	private MainActivityInterface activityInterface;

	/**
	 * init runs inside the constructor, so all views exist before setData touches the spinner and
	 * text field.
	 */
	public StagingDialogArticle(Context context, MainActivityInterface activityInterface) {
		super(context);
		this.activityInterface = activityInterface;
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_staging_article);

		spinner = (Spinner) findViewById(R.id.article_type_spinner);
		editText = (EditText) findViewById(R.id.staging_article_contentId);
		SternButton confirmButton = (SternButton) findViewById(R.id.confirm);
		confirmButton.setText("Open article");
		confirmButton.setInnerType(AbstractButton.InnerType.DARK);
		confirmButton.setTextColor(R.color.sternDimGrey);
		// The width comes from the display height in landscape and from the display width
		// otherwise, passed through the one-column grid calculation.
		confirmButton
				.resize(LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.COLUMN1,
					AppContext.isLandscape() ? AppContext.getDisplayHeight() : AppContext.getDisplayWidth(),
					getContext().getResources()),
					0.5f);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		setTitle("Open single article or section");

		Set<String> articleHistory = AppContext.prefs().getStagingArticleHistory();

		if (articleHistory.size() > 0) {
			ViewGroup container = (ViewGroup) findViewById(R.id.additional_options);
			LayoutInflater inflater = getLayoutInflater();
			for (String entry : articleHistory) {
				// history entries are separated by '#' and have an optional second part holding the article type
				String[] parts = entry.split("#");
				// A history entry such as "12345#video" gives URL "12345" and type "video". An
				// entry with no '#' keeps the whole string and a null type. Because split drops
				// trailing empty parts, "12345#" also keeps the whole string. In "a#b#c" the "c"
				// is ignored.
				final String articleUrl = (parts.length >= 2) ? parts[0] : entry;
				final String articleType = (parts.length >= 2) ? parts[1] : null;
				// Inflating with attachToRoot true returns the container rather than the row, so
				// the new row is read back as the container's last child; the row layout's root
				// must be a TextView for the cast below.
				inflater.inflate(R.layout.dialog_staging_article_list_item, container, true);
				TextView textView = (TextView) container.getChildAt(container.getChildCount() - 1);
				setText(textView, articleUrl, articleType);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setText(articleUrl);
						// Before setData the adapter is null, so the index is -1 and only the text
						// is filled.
						int index = (adapter != null) ? adapter.getArticleIndex(articleType) : -1;
						if (index >= 0) {
							spinner.setSelection(index);
						}
					}
				});
			}
		}
	}

	/**
	 * Renders a row as "- 12345 (video)", or "- 12345" when no type was stored.
	 */
	private static void setText(TextView textView, String articleUrl, String articleType) {
		textView.setText("- " + articleUrl);
		if (articleType != null) {
			textView.append(String.format(" (%s)", articleType));
		}
	}

	/**
	 * Sets the {@link ArticleType}s to select in the dropdown
	 * 
	 * @param items
	 *            {@link List} of {@link ArticleType}s that should be shown
	 * @return instance of {@link StagingDialogArticle}
	 */
	public StagingDialogArticle setData(List<ArticleType> items) {
		// A null or empty list leaves the spinner, articleType and text field untouched; the
		// method still returns this for chaining.
		if (items != null && items.size() > 0) {
			List<StagingDialogArticleTypeEntry> adapterData = new ArrayList<StagingDialogArticleTypeEntry>(
					items.size());
			for (ArticleType item : items) {
				adapterData.add(new StagingDialogArticleTypeEntry(item));
			}
			// Presets the type to the first entry, so confirm has a value even if no selection
			// callback has arrived yet.
			articleType = items.get(0);
			adapter = new ArticleChoiceAdapter(getContext(), R.layout.dialog_staging_article_list_item,
					adapterData);
			spinner.setOnItemSelectedListener(this);
			spinner.setAdapter(adapter);
			String lastArticleUrl = AppContext.prefs().getStagingLastArticleUrl();
			// Falls back to the default URL string resource when no last URL is stored.
			editText.setText((lastArticleUrl == null) ? AppContext.context().getString(
					R.string.url_dev_default_article_url) : lastArticleUrl);
			selectedIndex = AppContext.prefs().getStagingLastArticleTypeIndex();
			// Passing false restores the stored position without animation.
			spinner.setSelection(selectedIndex, false);
		}
		return this;
	}

	/**
	 * Empty text opens nothing, but the preferences are still written and the dialog is still
	 * dismissed.
	 */
	private void confirm() {
		String article = String.valueOf(editText.getText());
		if (!TextUtils.isEmpty(article)) {
			if (articleType == GujSectionEntry.ArticleType.CATEGORY) {
				activityInterface.showSection(article, null, true, null, null);
			} else {
				activityInterface.showArticle(new ArticleOpener.Builder().build(article, articleType));
			}
		}
		AppContext.prefs().setStagingLastArticleType(selectedIndex);
		// This reads the same text as article, so the stored last URL and the history entry stay
		// in step.
		AppContext.prefs().setStagingLastArticleUrl(String.valueOf(editText.getText()));
		AppContext.prefs().addStagingArticleHistory(article, articleType);
		dismiss();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps articleType and selectedIndex in step with the spinner, so confirm and the saved
		// index refer to the same entry.
		articleType = adapter.getItem(position).articleType;
		selectedIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	/**
	 * The closed spinner and its dropdown use the same row layout; both go through createView,
	 * which reuses convertView when one is given.
	 */
	private class ArticleChoiceAdapter extends ArrayAdapter<StagingDialogArticleTypeEntry> {

		private List<StagingDialogArticleTypeEntry> items;
		private LayoutInflater inflater;
		private int layoutResId;

		public ArticleChoiceAdapter(Context context, int resource, List<StagingDialogArticleTypeEntry> items) {
			super(context, resource, items);
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.layoutResId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent);
		}

		/**
		 * Returns the position of the first entry whose type's first value equals valueName. With
		 * entries [no type, type with values ["article"]], the name "article" gives 1. An empty or
		 * null name, or no match, gives -1, and entries without a type are skipped.
		 */
		public int getArticleIndex(String valueName) {
			if (TextUtils.isEmpty(valueName)) {
				return -1;
			}
			int index = 0;
			for (StagingDialogArticleTypeEntry item : items) {
				if (item.articleType != null && valueName.equals(item.articleType.getValues()[0])) {
					return index;
				}
				index++;
			}
			return -1;
		}

		private View createView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = newView();
			}
			fillView(view, position);
			return view;
		}

		private View newView() {
			// Inflating with a null parent means the layout's root layout params are not applied.
			return inflater.inflate(layoutResId, null);
		}

		private void fillView(View view, int position) {
			// The cast requires the layout root to be a TextView, as in the history rows.
			TextView textView = (TextView) view;
			StagingDialogArticleTypeEntry item = getItem(position);
			textView.setText(item.articleName);
		}
	}

	/**
	 * Pairs a type with the label shown in the spinner. The one-argument constructor uses the
	 * type's first value as the label. A null type produces a warning label and leaves articleType
	 * null, which confirm then passes on.
	 */
	public class StagingDialogArticleTypeEntry {
		protected ArticleType articleType;
		protected String articleName;

		public StagingDialogArticleTypeEntry(ArticleType articleType, String articleName) {
			super();
			this.articleType = articleType;
			this.articleName = articleName;
		}

		public StagingDialogArticleTypeEntry(ArticleType articleType) {
			if (articleType != null) {
				this.articleType = articleType;
				this.articleName = articleType.getValues()[0];
			} else {
				this.articleName = "Not set - might not work if feed does not provide articleType in detail page feed.";
			}
		}
	}
}
