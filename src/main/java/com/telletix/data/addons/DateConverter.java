package com.telletix.data.addons;

import com.telletix.data.util.DateTimeHelper;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.ZonedDateTime;
import java.util.Locale;

/**
 * Converter to Convert java.time.ZonedDateTime <-> XML
 *
 */
public class DateConverter implements Converter {

	/**
	 * Special instance for singleton pattern
	 */
	private static DateConverter instance = null;

	/**
	 * The locale to use
	 */
	private Locale locale;

	/**
	 * Constructor
	 *
	 * @param locale {@link Locale} to use
	 */
	private DateConverter(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Get instance with the root locale
	 * @return instance
	 */
	public synchronized static DateConverter getInstance() {
		if (instance == null) {
			instance = new DateConverter(Locale.ROOT);
		}
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
		return ZonedDateTime.class.isAssignableFrom(clazz);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		ZonedDateTime date = (ZonedDateTime)value;
		writer.setValue(DateTimeHelper.toIsoOffsetFormat(date));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return DateTimeHelper.parse(reader.getValue());
	}
}
