/*
 * Fetches the list of shopping brands over HTTP and turns the JSON array into the ordered rows
 * that the shopping adapter displays. Parsing happens in extendedPostDoInBackground. refactorData
 * then builds the rows: top brands are grouped into boxes of up to two, every brand gets its own
 * teaser row, and the card, map and store-count rows are inserted at fixed places. Any parse
 * error, or an empty or null array, yields null instead of rows.
 */
package de.qualatra.base.brigitte.shoppingCard;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tasks.AbstractGujHttpAsyncTask;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.shoppingCard.model.ShoppingBrand;
import de.velbefen.android.generic.util.Log;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShoppingCardAsyncTask extends AbstractGujHttpAsyncTask<List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>>> {

	/**
	 * 86400000 ms is 24 hours of caching for this URL.
	 */
	public ShoppingCardAsyncTask(String url) {
		super(url, AppContext.createDefaultHttpAsyncTaskConfigurationBuilder()
				.setCachePeriod(86400000L)
				.build());
	}

	@Override
	protected List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> extendedPostDoInBackground(byte[] content) {
		// prepare data
		ObjectMapper mapper = AppContext.getJacksonObjectMapper();
		// Enum values in the JSON that the model does not know are read as the enum's default
		// value instead of failing the whole parse.
		mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);

		try {
			ShoppingBrand[] brands = mapper.readValue(content, ShoppingBrand[].class);
			// A null or empty array gives the same null result as a parse failure, so callers get
			// no rows in either case.
			if (brands == null || brands.length <= 0) {
				return null;
			}
			return refactorData(brands);
		} catch (IOException e) {
			Log.error(e);
		}

		return null;
	}

	/**
	 * Example with brands [T1, T2, T3, N1], where T is a top brand: T1 opens box1 at index 0 and
	 * T2 joins it, T3 opens box2 at index 1, and each of the four brands also gets a teaser row at
	 * the end. The map and store-count rows then go in after the boxes and the card row goes
	 * first: [CARD, box1(T1,T2), box2(T3), MAP, STORE_COUNT, T1, T2, T3, N1].
	 */
	private List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> refactorData(ShoppingBrand[] brands) {
		List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> list = new ArrayList<>(brands.length + 10);
		int teaserIndex = 0;
		boolean isTeaserGroupFirst = true;
		List<GujSectionEntry> arrayList = new ArrayList<GujSectionEntry>(2);
		int storeCount = 0;
		for (ShoppingBrand brand : brands) {
			if (brand == null) {
				continue;
			}
			SectionAdapter.RowHelper helper = getRowHelper(brand);
			switch (helper.layoutType) {
				case BSC_TEASER_TOP:
					// A full box of two starts a new list, which caps each box at two top brands.
					if (arrayList.size() >= 2) {
						arrayList = new ArrayList<GujSectionEntry>(2);
					}
					// Only the helper of the very first box is marked first; isTeaserGroupFirst
					// turns false after the first top brand.
					helper.isFirstWithinBox = isTeaserGroupFirst;
					arrayList.add(brand);
					// A box row is inserted only when its first brand arrives. A second brand is
					// added to the same list object, which the existing row already refers to.
					if (arrayList.size() == 1) {
						list.add(teaserIndex, new AbstractMap.SimpleEntry<>(helper, (List<GujSectionEntry>) arrayList));
						teaserIndex++;
					}
					// Cloned so that changing the teaser row's type and flags does not change the
					// box row that uses the original helper.
					helper = helper.clone();
					helper.layoutType = GujSectionEntry.Type.BSC_TEASER;
					helper.isFirstWithinBox = false;
					isTeaserGroupFirst = false;
					break;
				case BSC_TEASER:
				default:
					//nothing - just add it in the common way below
			}
			// Every non-null brand, top or not, gets its own single-entry teaser row, and
			// storeCount counts exactly these rows.
			list.add(new AbstractMap.SimpleEntry<>(helper, Collections.<GujSectionEntry>singletonList(brand)));
			storeCount++;
		}

		// teaserIndex equals the number of boxes, so this marks the last box; with no top brands
		// nothing is marked.
		if (list.size() > 0 && teaserIndex > 0) {
			list.get(teaserIndex - 1).getKey().isLastWithinBox = true;
		}

		// A model object made only to carry storeCount into the store-count row.
		ShoppingBrand brand = new ShoppingBrand();
		brand.storeCount = storeCount;
		list.add(teaserIndex,
				new AbstractMap.SimpleEntry<>(new SectionAdapter.RowHelper(GujSectionEntry.Type.BSC_STORE_COUNT),
						Collections.<GujSectionEntry>singletonList(brand)));
		// Inserted at the same index as the store-count row, which pushes that row one place down,
		// so the map comes before the store count, and both come right after the boxes.
		list.add(teaserIndex, new AbstractMap.SimpleEntry<>(new SectionAdapter.RowHelper(GujSectionEntry.Type.BSC_MAP), null));
		// The card row goes to position 0 last, ahead of everything else.
		list.add(0, new AbstractMap.SimpleEntry<>(new SectionAdapter.RowHelper(GujSectionEntry.Type.BSC_CARD), null));
		return list;
	}

	private SectionAdapter.RowHelper getRowHelper(ShoppingBrand brand) {
		return new SectionAdapter.RowHelper(brand.topBrand ? GujSectionEntry.Type.BSC_TEASER_TOP : GujSectionEntry.Type.BSC_TEASER);
	}
}
