package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class for parsing chart objects from *.xmlc file format.
 */
abstract class ElementParser {
	/**
	 * Gets the root object.
	 * 
	 * @return the root object.
	 */
	protected abstract ChartStyle getRootObject();

	// region [ Implementation ]

	/**
	 * Creates the child element.
	 * 
	 * @param name
	 *            the child element name to create
	 * @return the instance of child.
	 */
	protected ElementParser createChild(String name) {
		// Returning null makes parseElement skip the child element without parsing it.
		return null;
	}

	/**
	 * On attribute parsed event.
	 * 
	 * @param resources
	 *            the application resources.
	 * @param attributeName
	 *            the attribute name.
	 * @param attributePosition
	 *            the attribute position.
	 * @param attributes
	 *            the attribute set.
	 */
	protected void onAttribute(Resources resources, String attributeName, int attributePosition, AttributeSet attributes) {
	}

	/**
	 * Parses the specified root.
	 * 
	 * @param root
	 *            the root parser.
	 * @param context
	 *            the application resources.
	 * @param parser
	 *            the resources parser.
	 */
	protected static void parseElement(ElementParser root, Resources context, XmlPullParser parser) throws XmlPullParserException, IOException {
		// round 1: attributes of root.
		AttributeSet attrs = Xml.asAttributeSet(parser);

		// region [ Attributes.]
		for (int i = 0, length = attrs.getAttributeCount(); i < length; i++)
			root.onAttribute(context, attrs.getAttributeName(i), i, attrs);
		// endregion

		// round 2 : process child and subnodes of root.
		{
			// Depth of the element being parsed. Reading stops once an END_TAG is seen at this
			// depth.
			final int level = parser.getDepth();
			int tag;

			do {
				// The first call moves past this element's own START_TAG.
				tag = parser.next();

				// we need only tags.
				if (tag != XmlPullParser.START_TAG)
					continue;

				ElementParser childParser = root.createChild(parser.getName());
				if (null != childParser) {
					// Recursion consumes the child element, including its END_TAG, before the loop
					// continues with the next sibling.
					parseElement(childParser, context, parser);
				} else {
					while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == level + 1))
						;
				}
			} while (!(tag == XmlPullParser.END_TAG && parser.getDepth() == level));
		}
	}

	// endregion
}
