/*
 * Holds one record of ten numeric and string values and converts it to and from Apache Thrift
 * encodings. Each primitive field records whether it has been assigned in a shared bit vector,
 * while a string field counts as assigned whenever it is non-null. Setters, unset methods, the
 * copy constructor, compareTo and the tuple scheme all read that state. read and write look up a
 * scheme object in a static map using the protocol's scheme class. The standard scheme emits
 * tagged fields ending in a stop marker, and the tuple scheme emits a presence bitmap followed by
 * only the present values. Java serialization goes through the same path using a compact protocol.
 */
package com.belvetia.bloodpressure.rpc;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implementing TBase lets generic Thrift code read, write, compare and deep-copy instances by
 * field id. Because the fields are public, code can assign them directly, which skips the isset
 * bits that the setters maintain.
 */
public class Fanxian implements TBase<Fanxian, Fanxian._Fields>, java.io.Serializable, Cloneable {
	/**
	 * Name passed to writeStructBegin at the start of each standard-scheme write.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("Fanxian");

	/**
	 * Each descriptor pairs a wire name and type with a field id. The id must match the case
	 * labels in the standard scheme's read and in findByThriftId; otherwise an incoming value is
	 * skipped or stored in the wrong field.
	 */
	private static final TField USER_ID_FIELD_DESC = new TField("user_id",
			TType.I32, (short) 1);
	private static final TField TIME_FIELD_DESC = new TField("time",
			TType.I32, (short) 2);
	private static final TField AMOUNT_FANXIAN_FIELD_DESC = new TField(
			"amount_fanxian", TType.DOUBLE, (short) 3);
	private static final TField AMOUNT_TOTAL_FIELD_DESC = new TField(
			"amount_total", TType.DOUBLE, (short) 4);
	private static final TField PROJECT_NAME_FIELD_DESC = new TField(
			"project_name", TType.STRING, (short) 5);
	private static final TField HIGHT_PRESS_FIELD_DESC = new TField(
			"hight_press", TType.STRING, (short) 6);
	private static final TField LOW_PRESS_FIELD_DESC = new TField("low_press",
			TType.STRING, (short) 7);
	private static final TField HEART_RATE_FIELD_DESC = new TField(
			"heart_rate", TType.STRING, (short) 8);
	private static final TField TIME_MEASURE_FIELD_DESC = new TField(
			"time_measure", TType.I32, (short) 9);
	/**
	 * Travels as one signed byte, so only values from -128 to 127 fit.
	 */
	private static final TField TYPE_FIELD_DESC = new TField("type",
			TType.BYTE, (short) 10);

	/**
	 * read and write look up a factory here by the protocol's scheme class. A protocol whose
	 * scheme class is not a key makes get return null, and the chained getScheme call then throws
	 * NullPointerException.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		schemes.put(StandardScheme.class, new FanxianStandardSchemeFactory());
		schemes.put(TupleScheme.class, new FanxianTupleSchemeFactory());
	}

	/**
	 * Assigning these primitives directly leaves their isset bits unchanged, so isSetUser_id and
	 * the others keep reporting their earlier state.
	 */
	public int user_id;
	public int time;
	public double amount_fanxian;
	public double amount_total;
	/**
	 * Strings have no isset bit: null means unset and any other value, including the empty string,
	 * means set.
	 */
	public String project_name;
	public String hight_press;
	public String low_press;
	public String heart_rate;
	public int time_measure;
	public byte type;

	/**
	 * Maps each field's numeric id and wire name to a constant used by the generic accessors
	 * setFieldValue, getFieldValue and isSet.
	 */
	public enum _Fields implements TFieldIdEnum {
		USER_ID((short) 1, "user_id"), TIME((short) 2, "time"), AMOUNT_FANXIAN(
				(short) 3, "amount_fanxian"), AMOUNT_TOTAL((short) 4,
				"amount_total"), PROJECT_NAME((short) 5, "project_name"), HIGHT_PRESS(
				(short) 6, "hight_press"), LOW_PRESS((short) 7, "low_press"), HEART_RATE(
				(short) 8, "heart_rate"), TIME_MEASURE((short) 9,
				"time_measure"), TYPE((short) 10, "type");

		/**
		 * Filled once, when the enum class initializes, with every constant keyed by its wire
		 * name. findByName returns null for any name not in this map, such as "userId".
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Returns null for ids outside 1 to 10; for example, 11 gives null. fieldForId passes that
		 * null on to its caller.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1: // USER_ID
				return USER_ID;
			case 2: // TIME
				return TIME;
			case 3: // AMOUNT_FANXIAN
				return AMOUNT_FANXIAN;
			case 4: // AMOUNT_TOTAL
				return AMOUNT_TOTAL;
			case 5: // PROJECT_NAME
				return PROJECT_NAME;
			case 6: // HIGHT_PRESS
				return HIGHT_PRESS;
			case 7: // LOW_PRESS
				return LOW_PRESS;
			case 8: // HEART_RATE
				return HEART_RATE;
			case 9: // TIME_MEASURE
				return TIME_MEASURE;
			case 10: // TYPE
				return TYPE;
			default:
				return null;
			}
		}

		/**
		 * Turns a null lookup into an IllegalArgumentException; for example, id 0 produces the
		 * message "Field 0 doesn't exist!".
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null)
				throw new IllegalArgumentException("Field " + fieldId
						+ " doesn't exist!");
			return fields;
		}

		public static _Fields findByName(String name) {
			return byName.get(name);
		}

		private final short _thriftId;
		private final String _fieldName;

		_Fields(short thriftId, String fieldName) {
			_thriftId = thriftId;
			_fieldName = fieldName;
		}

		public short getThriftFieldId() {
			return _thriftId;
		}

		public String getFieldName() {
			return _fieldName;
		}
	}

	// isset id assignments
	private static final int __USER_ID_ISSET_ID = 0;
	/**
	 * Each index selects a bit in __isset_bit_vector. Only the six primitive fields have one.
	 */
	private static final int __TIME_ISSET_ID = 1;
	private static final int __AMOUNT_FANXIAN_ISSET_ID = 2;
	private static final int __AMOUNT_TOTAL_ISSET_ID = 3;
	private static final int __TIME_MEASURE_ISSET_ID = 4;
	private static final int __TYPE_ISSET_ID = 5;
	/**
	 * Six bits, indices 0 to 5, one per primitive field. A set bit means the field has been
	 * assigned through a setter, a constructor or a read.
	 */
	private BitSet __isset_bit_vector = new BitSet(6);

	/**
	 * Every field is registered with requirement DEFAULT and its wire type, keyed by enum
	 * constant.
	 */
	public static final Map<_Fields, FieldMetaData> metaDataMap;
	static {
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(
				_Fields.class);
		tmpMap.put(_Fields.USER_ID, new FieldMetaData("user_id",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.I32)));
		tmpMap.put(_Fields.TIME, new FieldMetaData("time",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.I32)));
		tmpMap.put(_Fields.AMOUNT_FANXIAN, new FieldMetaData("amount_fanxian",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.DOUBLE)));
		tmpMap.put(_Fields.AMOUNT_TOTAL, new FieldMetaData("amount_total",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.DOUBLE)));
		tmpMap.put(_Fields.PROJECT_NAME, new FieldMetaData("project_name",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.STRING)));
		tmpMap.put(_Fields.HIGHT_PRESS, new FieldMetaData("hight_press",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.STRING)));
		tmpMap.put(_Fields.LOW_PRESS, new FieldMetaData("low_press",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.STRING)));
		tmpMap.put(_Fields.HEART_RATE, new FieldMetaData("heart_rate",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.STRING)));
		tmpMap.put(_Fields.TIME_MEASURE, new FieldMetaData("time_measure",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.I32)));
		tmpMap.put(_Fields.TYPE, new FieldMetaData("type",
				TFieldRequirementType.DEFAULT, new FieldValueMetaData(
						TType.BYTE)));
		// The map is wrapped read-only before it is published and then registered under this
		// class. Generic code can find it through FieldMetaData without holding an instance.
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(Fanxian.class, metaDataMap);
	}

	/**
	 * Primitives start at zero and strings at the empty string, but no isset bit is set. A new
	 * instance therefore reports isSetUser_id() false yet isSetProject_name() true.
	 */
	public Fanxian() {
		this.user_id = 0;

		this.time = 0;

		this.amount_fanxian = 0.0;

		this.amount_total = 0.0;

		this.project_name = "";

		this.hight_press = "";

		this.low_press = "";

		this.heart_rate = "";

		this.time_measure = 0;

		this.type = 0;

	}

	/**
	 * Calls this() first so the defaults and the bit vector are in place, then marks each
	 * primitive as set. Strings are stored as given, so passing null for one leaves that field
	 * unset.
	 */
	public Fanxian(int user_id, int time, double amount_fanxian,
			double amount_total, String project_name, String hight_press,
			String low_press, String heart_rate, int time_measure, byte type) {
		this();
		this.user_id = user_id;
		setUser_idIsSet(true);
		this.time = time;
		setTimeIsSet(true);
		this.amount_fanxian = amount_fanxian;
		setAmount_fanxianIsSet(true);
		this.amount_total = amount_total;
		setAmount_totalIsSet(true);
		this.project_name = project_name;
		this.hight_press = hight_press;
		this.low_press = low_press;
		this.heart_rate = heart_rate;
		this.time_measure = time_measure;
		setTime_measureIsSet(true);
		this.type = type;
		setTypeIsSet(true);
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public Fanxian(Fanxian other) {
		// Clearing and then OR-ing copies the other instance's presence bits exactly, so the copy
		// reports the same set and unset fields.
		__isset_bit_vector.clear();
		__isset_bit_vector.or(other.__isset_bit_vector);
		this.user_id = other.user_id;
		this.time = other.time;
		this.amount_fanxian = other.amount_fanxian;
		this.amount_total = other.amount_total;
		// This constructor does not call this(), so the strings start as null. A string that is
		// null in the source stays null here; a non-null one is shared, which is enough because
		// Java strings are immutable.
		if (other.isSetProject_name()) {
			this.project_name = other.project_name;
		}
		if (other.isSetHight_press()) {
			this.hight_press = other.hight_press;
		}
		if (other.isSetLow_press()) {
			this.low_press = other.low_press;
		}
		if (other.isSetHeart_rate()) {
			this.heart_rate = other.heart_rate;
		}
		this.time_measure = other.time_measure;
		this.type = other.type;
	}

	/**
	 * Delegates to the copy constructor, so the result has the same values and the same set and
	 * unset state.
	 */
	public Fanxian deepCopy() {
		return new Fanxian(this);
	}

	@Override
	public void clear() {
		// Clears the bits before restoring the defaults. The instance ends in the same state as a
		// new one: primitives unset and zero, strings set to "".
		__isset_bit_vector.clear();
		this.user_id = 0;

		this.time = 0;

		this.amount_fanxian = 0.0;

		this.amount_total = 0.0;

		this.project_name = "";

		this.hight_press = "";

		this.low_press = "";

		this.heart_rate = "";

		this.time_measure = 0;

		this.type = 0;

	}

	public int getUser_id() {
		return this.user_id;
	}

	/**
	 * Stores the value, marks it set and returns this so calls can be chained, as in new
	 * Fanxian().setUser_id(5).setTime(10).
	 */
	public Fanxian setUser_id(int user_id) {
		this.user_id = user_id;
		setUser_idIsSet(true);
		return this;
	}

	/**
	 * Clears only the presence bit and keeps the stored number. getUser_id still returns the old
	 * value, and the standard scheme still writes it; only the tuple scheme leaves it out.
	 */
	public void unsetUser_id() {
		__isset_bit_vector.clear(__USER_ID_ISSET_ID);
	}

	/** Returns true if field user_id is set (has been assigned a value) and false otherwise */
	public boolean isSetUser_id() {
		return __isset_bit_vector.get(__USER_ID_ISSET_ID);
	}

	public void setUser_idIsSet(boolean value) {
		__isset_bit_vector.set(__USER_ID_ISSET_ID, value);
	}

	public int getTime() {
		return this.time;
	}

	public Fanxian setTime(int time) {
		this.time = time;
		setTimeIsSet(true);
		return this;
	}

	public void unsetTime() {
		__isset_bit_vector.clear(__TIME_ISSET_ID);
	}

	/** Returns true if field time is set (has been assigned a value) and false otherwise */
	public boolean isSetTime() {
		return __isset_bit_vector.get(__TIME_ISSET_ID);
	}

	public void setTimeIsSet(boolean value) {
		__isset_bit_vector.set(__TIME_ISSET_ID, value);
	}

	public double getAmount_fanxian() {
		return this.amount_fanxian;
	}

	public Fanxian setAmount_fanxian(double amount_fanxian) {
		this.amount_fanxian = amount_fanxian;
		setAmount_fanxianIsSet(true);
		return this;
	}

	public void unsetAmount_fanxian() {
		__isset_bit_vector.clear(__AMOUNT_FANXIAN_ISSET_ID);
	}

	/** Returns true if field amount_fanxian is set (has been assigned a value) and false otherwise */
	public boolean isSetAmount_fanxian() {
		return __isset_bit_vector.get(__AMOUNT_FANXIAN_ISSET_ID);
	}

	public void setAmount_fanxianIsSet(boolean value) {
		__isset_bit_vector.set(__AMOUNT_FANXIAN_ISSET_ID, value);
	}

	public double getAmount_total() {
		return this.amount_total;
	}

	public Fanxian setAmount_total(double amount_total) {
		this.amount_total = amount_total;
		setAmount_totalIsSet(true);
		return this;
	}

	public void unsetAmount_total() {
		__isset_bit_vector.clear(__AMOUNT_TOTAL_ISSET_ID);
	}

	/** Returns true if field amount_total is set (has been assigned a value) and false otherwise */
	public boolean isSetAmount_total() {
		return __isset_bit_vector.get(__AMOUNT_TOTAL_ISSET_ID);
	}

	public void setAmount_totalIsSet(boolean value) {
		__isset_bit_vector.set(__AMOUNT_TOTAL_ISSET_ID, value);
	}

	public String getProject_name() {
		return this.project_name;
	}

	/**
	 * No bit is involved: passing null here unsets the field, and any other value sets it.
	 */
	public Fanxian setProject_name(String project_name) {
		this.project_name = project_name;
		return this;
	}

	public void unsetProject_name() {
		this.project_name = null;
	}

	/** Returns true if field project_name is set (has been assigned a value) and false otherwise */
	public boolean isSetProject_name() {
		return this.project_name != null;
	}

	/**
	 * An argument of true has no effect, because a string counts as set only when it is non-null.
	 * An argument of false nulls the field.
	 */
	public void setProject_nameIsSet(boolean value) {
		if (!value) {
			this.project_name = null;
		}
	}

	public String getHight_press() {
		return this.hight_press;
	}

	public Fanxian setHight_press(String hight_press) {
		this.hight_press = hight_press;
		return this;
	}

	public void unsetHight_press() {
		this.hight_press = null;
	}

	/** Returns true if field hight_press is set (has been assigned a value) and false otherwise */
	public boolean isSetHight_press() {
		return this.hight_press != null;
	}

	public void setHight_pressIsSet(boolean value) {
		if (!value) {
			this.hight_press = null;
		}
	}

	public String getLow_press() {
		return this.low_press;
	}

	public Fanxian setLow_press(String low_press) {
		this.low_press = low_press;
		return this;
	}

	public void unsetLow_press() {
		this.low_press = null;
	}

	/** Returns true if field low_press is set (has been assigned a value) and false otherwise */
	public boolean isSetLow_press() {
		return this.low_press != null;
	}

	public void setLow_pressIsSet(boolean value) {
		if (!value) {
			this.low_press = null;
		}
	}

	public String getHeart_rate() {
		return this.heart_rate;
	}

	public Fanxian setHeart_rate(String heart_rate) {
		this.heart_rate = heart_rate;
		return this;
	}

	public void unsetHeart_rate() {
		this.heart_rate = null;
	}

	/** Returns true if field heart_rate is set (has been assigned a value) and false otherwise */
	public boolean isSetHeart_rate() {
		return this.heart_rate != null;
	}

	public void setHeart_rateIsSet(boolean value) {
		if (!value) {
			this.heart_rate = null;
		}
	}

	public int getTime_measure() {
		return this.time_measure;
	}

	public Fanxian setTime_measure(int time_measure) {
		this.time_measure = time_measure;
		setTime_measureIsSet(true);
		return this;
	}

	public void unsetTime_measure() {
		__isset_bit_vector.clear(__TIME_MEASURE_ISSET_ID);
	}

	/** Returns true if field time_measure is set (has been assigned a value) and false otherwise */
	public boolean isSetTime_measure() {
		return __isset_bit_vector.get(__TIME_MEASURE_ISSET_ID);
	}

	public void setTime_measureIsSet(boolean value) {
		__isset_bit_vector.set(__TIME_MEASURE_ISSET_ID, value);
	}

	public byte getType() {
		return this.type;
	}

	public Fanxian setType(byte type) {
		this.type = type;
		setTypeIsSet(true);
		return this;
	}

	public void unsetType() {
		__isset_bit_vector.clear(__TYPE_ISSET_ID);
	}

	/** Returns true if field type is set (has been assigned a value) and false otherwise */
	public boolean isSetType() {
		return __isset_bit_vector.get(__TYPE_ISSET_ID);
	}

	public void setTypeIsSet(boolean value) {
		__isset_bit_vector.set(__TYPE_ISSET_ID, value);
	}

	/**
	 * A null value unsets the field. Any other value is cast to the boxed type of that field and
	 * unboxed, so a mismatched type, such as a Long for USER_ID, throws ClassCastException.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case USER_ID:
			if (value == null) {
				unsetUser_id();
			} else {
				setUser_id((Integer) value);
			}
			break;

		case TIME:
			if (value == null) {
				unsetTime();
			} else {
				setTime((Integer) value);
			}
			break;

		case AMOUNT_FANXIAN:
			if (value == null) {
				unsetAmount_fanxian();
			} else {
				setAmount_fanxian((Double) value);
			}
			break;

		case AMOUNT_TOTAL:
			if (value == null) {
				unsetAmount_total();
			} else {
				setAmount_total((Double) value);
			}
			break;

		case PROJECT_NAME:
			if (value == null) {
				unsetProject_name();
			} else {
				setProject_name((String) value);
			}
			break;

		case HIGHT_PRESS:
			if (value == null) {
				unsetHight_press();
			} else {
				setHight_press((String) value);
			}
			break;

		case LOW_PRESS:
			if (value == null) {
				unsetLow_press();
			} else {
				setLow_press((String) value);
			}
			break;

		case HEART_RATE:
			if (value == null) {
				unsetHeart_rate();
			} else {
				setHeart_rate((String) value);
			}
			break;

		case TIME_MEASURE:
			if (value == null) {
				unsetTime_measure();
			} else {
				setTime_measure((Integer) value);
			}
			break;

		case TYPE:
			if (value == null) {
				unsetType();
			} else {
				setType((Byte) value);
			}
			break;

		}
	}

	/**
	 * Boxes primitives and returns the stored value even when the field is unset, so an unset
	 * user_id comes back as its last value. String fields may come back null. A null argument
	 * makes the switch throw NullPointerException.
	 */
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case USER_ID:
			return Integer.valueOf(getUser_id());

		case TIME:
			return Integer.valueOf(getTime());

		case AMOUNT_FANXIAN:
			return Double.valueOf(getAmount_fanxian());

		case AMOUNT_TOTAL:
			return Double.valueOf(getAmount_total());

		case PROJECT_NAME:
			return getProject_name();

		case HIGHT_PRESS:
			return getHight_press();

		case LOW_PRESS:
			return getLow_press();

		case HEART_RATE:
			return getHeart_rate();

		case TIME_MEASURE:
			return Integer.valueOf(getTime_measure());

		case TYPE:
			return Byte.valueOf(getType());

		}
		throw new IllegalStateException();
	}

	/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
	public boolean isSet(_Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case USER_ID:
			return isSetUser_id();
		case TIME:
			return isSetTime();
		case AMOUNT_FANXIAN:
			return isSetAmount_fanxian();
		case AMOUNT_TOTAL:
			return isSetAmount_total();
		case PROJECT_NAME:
			return isSetProject_name();
		case HIGHT_PRESS:
			return isSetHight_press();
		case LOW_PRESS:
			return isSetLow_press();
		case HEART_RATE:
			return isSetHeart_rate();
		case TIME_MEASURE:
			return isSetTime_measure();
		case TYPE:
			return isSetType();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof Fanxian)
			return this.equals((Fanxian) that);
		return false;
	}

	/**
	 * The primitive fields are compared by value whatever their isset bits, so an unset zero
	 * equals a set zero. The double comparison uses !=, so NaN never equals NaN and 0.0 equals
	 * -0.0. Two strings are equal when both are null or both hold equal text.
	 */
	public boolean equals(Fanxian that) {
		if (that == null)
			return false;

		boolean this_present_user_id = true;
		boolean that_present_user_id = true;
		if (this_present_user_id || that_present_user_id) {
			if (!(this_present_user_id && that_present_user_id))
				return false;
			if (this.user_id != that.user_id)
				return false;
		}

		boolean this_present_time = true;
		boolean that_present_time = true;
		if (this_present_time || that_present_time) {
			if (!(this_present_time && that_present_time))
				return false;
			if (this.time != that.time)
				return false;
		}

		boolean this_present_amount_fanxian = true;
		boolean that_present_amount_fanxian = true;
		if (this_present_amount_fanxian || that_present_amount_fanxian) {
			if (!(this_present_amount_fanxian && that_present_amount_fanxian))
				return false;
			if (this.amount_fanxian != that.amount_fanxian)
				return false;
		}

		boolean this_present_amount_total = true;
		boolean that_present_amount_total = true;
		if (this_present_amount_total || that_present_amount_total) {
			if (!(this_present_amount_total && that_present_amount_total))
				return false;
			if (this.amount_total != that.amount_total)
				return false;
		}

		boolean this_present_project_name = true && this.isSetProject_name();
		boolean that_present_project_name = true && that.isSetProject_name();
		if (this_present_project_name || that_present_project_name) {
			if (!(this_present_project_name && that_present_project_name))
				return false;
			if (!this.project_name.equals(that.project_name))
				return false;
		}

		boolean this_present_hight_press = true && this.isSetHight_press();
		boolean that_present_hight_press = true && that.isSetHight_press();
		if (this_present_hight_press || that_present_hight_press) {
			if (!(this_present_hight_press && that_present_hight_press))
				return false;
			if (!this.hight_press.equals(that.hight_press))
				return false;
		}

		boolean this_present_low_press = true && this.isSetLow_press();
		boolean that_present_low_press = true && that.isSetLow_press();
		if (this_present_low_press || that_present_low_press) {
			if (!(this_present_low_press && that_present_low_press))
				return false;
			if (!this.low_press.equals(that.low_press))
				return false;
		}

		boolean this_present_heart_rate = true && this.isSetHeart_rate();
		boolean that_present_heart_rate = true && that.isSetHeart_rate();
		if (this_present_heart_rate || that_present_heart_rate) {
			if (!(this_present_heart_rate && that_present_heart_rate))
				return false;
			if (!this.heart_rate.equals(that.heart_rate))
				return false;
		}

		boolean this_present_time_measure = true;
		boolean that_present_time_measure = true;
		if (this_present_time_measure || that_present_time_measure) {
			if (!(this_present_time_measure && that_present_time_measure))
				return false;
			if (this.time_measure != that.time_measure)
				return false;
		}

		boolean this_present_type = true;
		boolean that_present_type = true;
		if (this_present_type || that_present_type) {
			if (!(this_present_type && that_present_type))
				return false;
			if (this.type != that.type)
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	/**
	 * Walks the fields in id order and stops at the first difference. For each field, unset sorts
	 * before set because Boolean false is less than true; values are compared only when both sides
	 * are set. For example, an instance with user_id unset sorts before one with user_id 0 set.
	 * Unlike equals, this comparison does take the isset bits into account.
	 */
	public int compareTo(Fanxian other) {
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;
		Fanxian typedOther = (Fanxian) other;

		lastComparison = Boolean.valueOf(isSetUser_id()).compareTo(
				typedOther.isSetUser_id());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetUser_id()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.user_id, typedOther.user_id);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTime()).compareTo(
				typedOther.isSetTime());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTime()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.time, typedOther.time);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetAmount_fanxian()).compareTo(
				typedOther.isSetAmount_fanxian());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetAmount_fanxian()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.amount_fanxian, typedOther.amount_fanxian);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetAmount_total()).compareTo(
				typedOther.isSetAmount_total());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetAmount_total()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.amount_total, typedOther.amount_total);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetProject_name()).compareTo(
				typedOther.isSetProject_name());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetProject_name()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.project_name, typedOther.project_name);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetHight_press()).compareTo(
				typedOther.isSetHight_press());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetHight_press()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.hight_press, typedOther.hight_press);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetLow_press()).compareTo(
				typedOther.isSetLow_press());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetLow_press()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.low_press, typedOther.low_press);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetHeart_rate()).compareTo(
				typedOther.isSetHeart_rate());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetHeart_rate()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.heart_rate, typedOther.heart_rate);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTime_measure()).compareTo(
				typedOther.isSetTime_measure());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTime_measure()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.time_measure, typedOther.time_measure);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetType()).compareTo(
				typedOther.isSetType());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetType()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(
					this.type, typedOther.type);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * Delegates to the enum lookup, so unknown ids return null.
	 */
	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	/**
	 * The factory creates a new scheme object on each call; the result depends on the protocol's
	 * reported scheme class.
	 */
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	/**
	 * Prints all ten fields in id order whether set or not. Null strings print as "null", and the
	 * empty string prints as nothing after the colon.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Fanxian(");
		boolean first = true;

		sb.append("user_id:");
		sb.append(this.user_id);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("time:");
		sb.append(this.time);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("amount_fanxian:");
		sb.append(this.amount_fanxian);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("amount_total:");
		sb.append(this.amount_total);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("project_name:");
		if (this.project_name == null) {
			sb.append("null");
		} else {
			sb.append(this.project_name);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("hight_press:");
		if (this.hight_press == null) {
			sb.append("null");
		} else {
			sb.append(this.hight_press);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("low_press:");
		if (this.low_press == null) {
			sb.append("null");
		} else {
			sb.append(this.low_press);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("heart_rate:");
		if (this.heart_rate == null) {
			sb.append("null");
		} else {
			sb.append(this.heart_rate);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("time_measure:");
		sb.append(this.time_measure);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("type:");
		sb.append(this.type);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Performs no checks. It is still called after every standard read and before every standard
	 * write.
	 */
	public void validate() throws TException {
	}

	/**
	 * Java serialization stores the compact Thrift encoding of this record in the stream, wrapping
	 * any TException as an IOException.
	 */
	private void writeObject(java.io.ObjectOutputStream out)
			throws java.io.IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new java.io.IOException(te);
		}
	}

	/**
	 * BitSet grows on demand, so an initial size of 1 still holds all six isset bits. Fields
	 * absent from the stream keep their JVM defaults: zero for primitives and null for strings.
	 */
	private void readObject(java.io.ObjectInputStream in)
			throws java.io.IOException, ClassNotFoundException {
		try {
			// it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
			__isset_bit_vector = new BitSet(1);
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new java.io.IOException(te);
		}
	}

	/**
	 * Returns a new scheme object each time, so no scheme state is shared between calls.
	 */
	private static class FanxianStandardSchemeFactory implements
			SchemeFactory {
		public FanxianStandardScheme getScheme() {
			return new FanxianStandardScheme();
		}
	}

	private static class FanxianStandardScheme extends
			StandardScheme<Fanxian> {

		/**
		 * Reads field headers until the STOP marker and dispatches on the field id. An unknown id,
		 * or a known id with an unexpected wire type, has its value skipped, so extra fields from
		 * a sender are tolerated. The struct is not cleared first: a field missing from the input
		 * keeps whatever value the instance already held.
		 */
		public void read(TProtocol iprot, Fanxian struct) throws TException {
			TField schemeField;
			iprot.readStructBegin();
			while (true) {
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) {
					break;
				}
				switch (schemeField.id) {
				case 1: // USER_ID
					if (schemeField.type == TType.I32) {
						// Assigns the public field directly and then marks it set, so the isset
						// bit matches what was received.
						struct.user_id = iprot.readI32();
						struct.setUser_idIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2: // TIME
					if (schemeField.type == TType.I32) {
						struct.time = iprot.readI32();
						struct.setTimeIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3: // AMOUNT_FANXIAN
					if (schemeField.type == TType.DOUBLE) {
						struct.amount_fanxian = iprot.readDouble();
						struct.setAmount_fanxianIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 4: // AMOUNT_TOTAL
					if (schemeField.type == TType.DOUBLE) {
						struct.amount_total = iprot.readDouble();
						struct.setAmount_totalIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 5: // PROJECT_NAME
					if (schemeField.type == TType.STRING) {
						struct.project_name = iprot.readString();
						// This call is a no-op for a non-null string; the assignment above is what
						// makes the field count as set.
						struct.setProject_nameIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 6: // HIGHT_PRESS
					if (schemeField.type == TType.STRING) {
						struct.hight_press = iprot.readString();
						struct.setHight_pressIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 7: // LOW_PRESS
					if (schemeField.type == TType.STRING) {
						struct.low_press = iprot.readString();
						struct.setLow_pressIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 8: // HEART_RATE
					if (schemeField.type == TType.STRING) {
						struct.heart_rate = iprot.readString();
						struct.setHeart_rateIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 9: // TIME_MEASURE
					if (schemeField.type == TType.I32) {
						struct.time_measure = iprot.readI32();
						struct.setTime_measureIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 10: // TYPE
					if (schemeField.type == TType.BYTE) {
						struct.type = iprot.readByte();
						struct.setTypeIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				default:
					// Skipping consumes the whole value, including nested containers, so the next
					// readFieldBegin starts at a field boundary.
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				// Runs after every field, including skipped ones, to keep the protocol's field
				// state balanced.
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			// Runs only after the whole struct has been consumed, so a failure here leaves the
			// input fully read.
			struct.validate();
		}

		/**
		 * Writes the primitive fields whatever their isset bits, so an unset user_id goes out as
		 * its stored value. Fields are written in id order from 1 to 10.
		 */
		public void write(TProtocol oprot, Fanxian struct) throws TException {
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			oprot.writeFieldBegin(USER_ID_FIELD_DESC);
			oprot.writeI32(struct.user_id);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(TIME_FIELD_DESC);
			oprot.writeI32(struct.time);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(AMOUNT_FANXIAN_FIELD_DESC);
			oprot.writeDouble(struct.amount_fanxian);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(AMOUNT_TOTAL_FIELD_DESC);
			oprot.writeDouble(struct.amount_total);
			oprot.writeFieldEnd();
			// A null string is left out of the output. A reader then keeps its own value for that
			// field, which is "" if the reader started from the default constructor.
			if (struct.project_name != null) {
				oprot.writeFieldBegin(PROJECT_NAME_FIELD_DESC);
				oprot.writeString(struct.project_name);
				oprot.writeFieldEnd();
			}
			if (struct.hight_press != null) {
				oprot.writeFieldBegin(HIGHT_PRESS_FIELD_DESC);
				oprot.writeString(struct.hight_press);
				oprot.writeFieldEnd();
			}
			if (struct.low_press != null) {
				oprot.writeFieldBegin(LOW_PRESS_FIELD_DESC);
				oprot.writeString(struct.low_press);
				oprot.writeFieldEnd();
			}
			if (struct.heart_rate != null) {
				oprot.writeFieldBegin(HEART_RATE_FIELD_DESC);
				oprot.writeString(struct.heart_rate);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldBegin(TIME_MEASURE_FIELD_DESC);
			oprot.writeI32(struct.time_measure);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(TYPE_FIELD_DESC);
			oprot.writeByte(struct.type);
			oprot.writeFieldEnd();
			// The stop marker is what ends the read loop on the receiving side.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	private static class FanxianTupleSchemeFactory implements SchemeFactory {
		public FanxianTupleScheme getScheme() {
			return new FanxianTupleScheme();
		}
	}

	/**
	 * Sends no field ids or types, so both sides must share the same field list and order. The
	 * protocol must be a TTupleProtocol, or the cast below throws ClassCastException.
	 */
	private static class FanxianTupleScheme extends TupleScheme<Fanxian> {

		@Override
		public void write(TProtocol prot, Fanxian struct) throws TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Bit i stands for field id i + 1. For example, if only user_id and project_name are
			// set, bits 0 and 4 are set.
			BitSet optionals = new BitSet();
			if (struct.isSetUser_id()) {
				optionals.set(0);
			}
			if (struct.isSetTime()) {
				optionals.set(1);
			}
			if (struct.isSetAmount_fanxian()) {
				optionals.set(2);
			}
			if (struct.isSetAmount_total()) {
				optionals.set(3);
			}
			if (struct.isSetProject_name()) {
				optionals.set(4);
			}
			if (struct.isSetHight_press()) {
				optionals.set(5);
			}
			if (struct.isSetLow_press()) {
				optionals.set(6);
			}
			if (struct.isSetHeart_rate()) {
				optionals.set(7);
			}
			if (struct.isSetTime_measure()) {
				optionals.set(8);
			}
			if (struct.isSetType()) {
				optionals.set(9);
			}
			// The 10-bit mask goes first and the present values follow in bit order. read must
			// consume them in exactly that order.
			oprot.writeBitSet(optionals, 10);
			// Unlike the standard scheme, an unset primitive is not sent at all.
			if (struct.isSetUser_id()) {
				oprot.writeI32(struct.user_id);
			}
			if (struct.isSetTime()) {
				oprot.writeI32(struct.time);
			}
			if (struct.isSetAmount_fanxian()) {
				oprot.writeDouble(struct.amount_fanxian);
			}
			if (struct.isSetAmount_total()) {
				oprot.writeDouble(struct.amount_total);
			}
			if (struct.isSetProject_name()) {
				oprot.writeString(struct.project_name);
			}
			if (struct.isSetHight_press()) {
				oprot.writeString(struct.hight_press);
			}
			if (struct.isSetLow_press()) {
				oprot.writeString(struct.low_press);
			}
			if (struct.isSetHeart_rate()) {
				oprot.writeString(struct.heart_rate);
			}
			if (struct.isSetTime_measure()) {
				oprot.writeI32(struct.time_measure);
			}
			if (struct.isSetType()) {
				oprot.writeByte(struct.type);
			}
		}

		@Override
		public void read(TProtocol prot, Fanxian struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// The mask width must match the writer's 10. Each value is read only when its bit is
			// set, in the same order it was written; absent fields keep the instance's current
			// values.
			BitSet incoming = iprot.readBitSet(10);
			if (incoming.get(0)) {
				struct.user_id = iprot.readI32();
				struct.setUser_idIsSet(true);
			}
			if (incoming.get(1)) {
				struct.time = iprot.readI32();
				struct.setTimeIsSet(true);
			}
			if (incoming.get(2)) {
				struct.amount_fanxian = iprot.readDouble();
				struct.setAmount_fanxianIsSet(true);
			}
			if (incoming.get(3)) {
				struct.amount_total = iprot.readDouble();
				struct.setAmount_totalIsSet(true);
			}
			if (incoming.get(4)) {
				// The string is assigned before the set call, which has no effect on a non-null
				// value.
				struct.project_name = iprot.readString();
				struct.setProject_nameIsSet(true);
			}
			if (incoming.get(5)) {
				struct.hight_press = iprot.readString();
				struct.setHight_pressIsSet(true);
			}
			if (incoming.get(6)) {
				struct.low_press = iprot.readString();
				struct.setLow_pressIsSet(true);
			}
			if (incoming.get(7)) {
				struct.heart_rate = iprot.readString();
				struct.setHeart_rateIsSet(true);
			}
			if (incoming.get(8)) {
				struct.time_measure = iprot.readI32();
				struct.setTime_measureIsSet(true);
			}
			if (incoming.get(9)) {
				struct.type = iprot.readByte();
				struct.setTypeIsSet(true);
			}
		}
	}

}
