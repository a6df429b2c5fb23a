package de.qualatra.android.generic.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A single element of the burger menu
 * 
 */
public class GujMenuItem implements Cloneable {

	public enum Type {
		/**
		 * News category (section)
		 */
		CATEGORY,

		/**
		 * sponsor listener
		 */
		SPONSOR,

		/**
		 * Imprint is an ordinary feed. It is used to point to the server
		 * url.
		 */
		IMPRINT,

		/**
		 * Privacy is an ordinary feed. It is used to point to the server url.
		 */
		PRIVACY,

		DIVIDER,

		/**
		 * Entry is pointing to a web page.
		 */
		WEBSITE,

		/**
		 * Is an article (does not make sense here)
		 */
		ARTICLE,

		/**
		 * Is a gallery (does not make sense here)
		 */
		GALLERY,

		/**
		 * Is a video
		 */
		VIDEO,

		QUIZ,

		_SPECIAL,

		CONTACT,

		MARGIN,

		META,

		BSC,

		RECO,

		STARPORTRAITS,

		MY_GALA,

		DEEPLINK,

		GOTO_TAB_ACTIVITY
	}

	public enum Context {
		/**
		 * The burger menu
		 */
		DRAWER,

		/**
		 * Top level tab
		 */
		TAB,

		/**
		 * Settings menu
		 */
		SETTINGS
	}

	public enum Highlight {
		YES, NO, AUTO
	}

	public enum IconAlign {
		LEFT, RIGHT
	}

    public List<AdSponsors> adSponsors;

	/**
	 * Type of this menu item, i.e. the kind of data that is requested if you
	 * click this item
	 */
	public Type type;

	/**
	 * Text showing the user what this entry stands for
	 */
	public String title;
	
	/**
	 * Text showing in the action bar if this menu item is selected
	 */
	@JsonProperty("action_bar_title")
	public String actionBarTitle;

	/**
	 * Optional subtitle
	 */
	public String subtitle;

	/**
	 * Optional URL to an icon associated with this entry
	 */
	public String icon;

	/**
	 * Optional direction for icon. Values: RIGHT and LEFT.
	 */	
	public IconAlign iconAlign;
	
	@JsonProperty("highlight_other")	
	public String highlightOtherElement;
			
	/**
	 * In which context is the item shown?
	 */
	@JsonProperty("placement")
	public List<Context> context = new ArrayList<>();
	
	public Highlight highlight = Highlight.AUTO;

	/**
	 * List of sections that are children of this one
	 */
	public List<GujMenuItem> entries;

	/**
	 * URL of the data behind this item
	 */
	@JsonProperty("data_url")
	public String dataUrl;
	
	public String explanation;
	
	/**
	 * If item represents a single json object (e.g. used to display single
	 * blind adspace item)
	 */
	@JsonProperty("blind_adspace_id")
	public String blindAdspaceId;
	
	/**
	 * Tracking url for "display" event
	 */
	public String ad_tracking_display_url;
	
	/**
	 * Tracking url for "click" event
	 */
	public String ad_tracking_click_url;
		
	public RowConfiguration rowConfiguration; 
	
	@JsonProperty("image_url")
	public String imageUrl;

	/**
	 * Type of this model object's layout.
	 */
	public Type layout;
	
	/**
	 * If item is open in webview or inapp webview
	 */
	@JsonProperty("in_app_website")
	public boolean inAppWebsite;
	
	/**
	 * if the entry is for home
	 */
	@JsonProperty("is_home")
	public boolean isHome;
	
	/**
	 * Content id of the entry, e.g. the sub category id.
	 */
	@JsonProperty("content_id")
	public String contentId;

	public GujMenuItem() {
	}

	/**
	 * Unlike the JSON creator, this leaves context empty and adds no DRAWER default.
	 */
	public GujMenuItem(Type type, String title, String url) {
		this.type = type;
		this.title = title;
		this.actionBarTitle = title;
		this.dataUrl = url;
	}

	/**
	 * Jackson uses this creator for JSON. It also fixes the fallbacks: actionBarTitle comes from
	 * title, or else from the default section name resource when both are null.
	 */
	@JsonCreator
	public GujMenuItem(@JsonProperty ("title") String title, 
					   @JsonProperty ("action_bar_title") String abTitle,
					   @JsonProperty ("placement") String[] context, 
					   @JsonProperty ("icon_align") String iconAlign) {
		this.title = title;
		
		if (abTitle == null) {
			this.actionBarTitle = this.title != null ? this.title : AppContext
					.context().getString(R.string.default_section_name);
		} else {
			this.actionBarTitle = abTitle;
		}
		
		if (context != null) {
			for (String string: context) {
				if (string != null) {
					for (Context cont: Context.values()) {
						// Only an exact lowercase name matches, so "drawer" adds DRAWER and
						// "Drawer" is ignored. Unknown and null names are dropped, and duplicates
						// are added twice.
						if (cont.name().toLowerCase(Locale.ROOT).equals(string)) {
							this.context.add(cont);
							break;
						}
					}
				}
			}
		}
		
		if (iconAlign != null) {
			// valueOf is case-sensitive and throws IllegalArgumentException for anything other
			// than "LEFT" or "RIGHT", which aborts deserialization.
			this.iconAlign = IconAlign.valueOf(iconAlign);
		}
		
		// default DRAWER placement
		if (this.context.size() == 0) {
			this.context.add(Context.DRAWER);
		}
	}

	@Override
	public String toString() {
		return "Type: " + type + ", title: " + title + ", actionBarTitle: "
				+ actionBarTitle + ", dataUrl: " + dataUrl;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// This is a shallow Object.clone, so the copy shares the entries, context and adSponsors
		// lists with the original.
		return super.clone();
	}

	/**
	 * Unknown JSON keys are logged instead of failing the whole menu parse.
	 */
	@JsonAnySetter
	public void handleUnknown(String key, Object val) {
		ModelUtils.logUnknown(key, val, this.getClass().getName());
	}

	@JsonProperty("popular_strings")
	public void setSearchPopularStrings(List<String> strings) {
		// The strings are not kept on the item but written straight to preferences as a side
		// effect of parsing.
		AppContext.prefs().saveMostPopularSearchStrings(strings);
	}
	
	public void setSource(final String source) {
		this.dataUrl = source;
	}
	
	public String getSource() {
		return this.dataUrl;
	}
	
	public void setHighlight(String highlight) {
		if (highlight != null) {
			// A null value keeps AUTO. Any name other than YES, NO or AUTO throws
			// IllegalArgumentException.
			this.highlight = Highlight.valueOf(highlight);
		}
	}
	
	public void setDataUrl(String url) {
		// Through this setter a null becomes "", whereas setSource and the constructors can still
		// store null.
		this.dataUrl = url == null ? "" : url;
	}
	
	public void setType(String type) {
		// Unmatched names yield null plus a log entry rather than an exception, so type and layout
		// may be null.
		this.type = getType(type, "type");
	}
	
	public void setLayout(String layout) {
		this.layout = getType(layout, "layout");
	}

	
    /**
     * Looks up the Type with the given name; logs the attribute and returns null if none matches.
     */
    private Type getType(String value, String attribute){
        if (value != null) {
            for (Type type : Type.values()) {
                if (type.toString().equals(value)) {
                    return type;
                }
            }
            Log.error("Not found enum for attribute: " + attribute + ", value: " + value + ", in class: GujMenuItem.");
            return null;
        } else {
            return null;
        }
    }
    
    /**
     * Row configuration from backend
     */
    public static class RowConfiguration {
        
        /**
         * Row height when scrolling up or if entry is just in normal state.
         */
        public int height = -1;
    }
}
