/*
 * Checks that ResourceUtil, once given the application by init, turns a resource name plus type
 * into an id for layouts, ids, strings, drawables, colors, dimensions and arrays, and returns the
 * application's Resources. Each found id is verified through Resources, either by its full name in
 * the app package or by the value it holds, and names that are missing or of another type give 0.
 */
package com.brareno.ui.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ResourceUtil finds the SDK's resources by name and type in the app's package.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {
	private Resources res;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Run before every test so that the lookups below have the application to search.
		ResourceUtil.init(app);
		res = app.getResources();
	}

	@Test
	public void eachTypeIsFoundByNameInTheAppPackage() {
		assertEquals("com.fennovex.granatha:layout/pp_loading", res.getResourceName(ResourceUtil.get_layout("pp_loading")));
		assertEquals("com.fennovex.granatha:id/pp_row_more_tv", res.getResourceName(ResourceUtil.get_id("pp_row_more_tv")));
		assertEquals("More", res.getString(ResourceUtil.get_string("pp_more")));
		assertEquals("com.fennovex.granatha:drawable/pp_user_icon_default", res.getResourceName(ResourceUtil.get_drawable("pp_user_icon_default")));
		// The color id resolves to an opaque ARGB value, compared as an int.
		assertEquals(0xFFF2F2F2, res.getColor(ResourceUtil.get_color("pp_activity_bg")));
		// The dimension is declared as 48dp, so its pixel size is density times 48; the 0.01
		// tolerance absorbs float rounding.
		assertEquals(res.getDisplayMetrics().density * 48, res.getDimension(ResourceUtil.get_dimen("pp_img_app")), 0.01f);
		assertEquals(2, res.getStringArray(ResourceUtil.get_array("pp_friend_search_types")).length);
		assertEquals(res, ResourceUtil.getResource());
	}

	@Test
	public void aMissingNameOrAWrongTypeGivesZero() {
		// The lookup goes by name and type together, and a miss returns 0 rather than throwing.
		assertEquals(0, ResourceUtil.get_layout("pp_no_such_layout"));
		// pp_more is a string, not a layout
		assertEquals(0, ResourceUtil.get_layout("pp_more"));
		assertEquals(0, ResourceUtil.get_style("pp_no_such_style"));
		assertEquals(0, ResourceUtil.get_plurals("pp_no_such_plurals"));
	}
}
