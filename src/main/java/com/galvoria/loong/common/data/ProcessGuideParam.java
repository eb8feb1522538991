package com.galvoria.loong.common.data;

import com.talritia.loong.ui.widget.Widget;

/**
 * A widget that can point a guide step at one of its parts (e.g. a list row) named by the step's
 * link parameter.
 */
public interface ProcessGuideParam {

	/**
	 * param is the guide step's link parameter, passed as it stands.
	 */
	Widget getWidgetWithParam(String param);
}
