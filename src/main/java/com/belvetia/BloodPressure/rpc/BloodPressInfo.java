/*
 * Holds a Thrift struct of twenty numbered fields (mostly strings, plus byte, int, long and one
 * binary value) and converts it to and from Thrift protocols and Java serialization. String and
 * binary fields count as present when non-null, while the nine primitive fields record presence in
 * a shared bit vector that the setters, the copy constructor and both read paths update. read and
 * write pick a codec from the schemes map by the protocol's scheme class: the standard codec
 * writes tagged fields ended by a stop marker, and the tuple codec writes a 20-bit presence mask
 * followed by only the present values in field-id order. Java serialization routes through
 * writeObject and readObject, which wrap the object streams in the compact protocol, and access by
 * _Fields constant dispatches to the typed accessors.
 */
package com.belvetia.bloodpressure.rpc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BloodPressInfo implements TBase<BloodPressInfo, BloodPressInfo._Fields>, Serializable, Cloneable {

	// Struct descriptor passed to writeStructBegin by the standard codec; the tuple codec never
	// writes it.
	private static final TStruct STRUCT_DESC = new TStruct("BloodPressInfo");

	// Each descriptor pairs a wire name, a Thrift type code and a field id. The codes follow
	// Thrift's TType values: 11 is string or binary, 3 is byte, 8 is i32 and 10 is i64. The id
	// here must match the _Fields constant and the case label in the standard read switch, or a
	// written field would be read back into the wrong member or skipped.
	private static final TField TIME_FIELD_DESC = new TField("time",
			(byte) 11, (short) 1);
	private static final TField HIGH_PRESS_FIELD_DESC = new TField("high_press",
			(byte) 11, (short) 2);
	private static final TField LOW_PRESS_FIELD_DESC = new TField("low_press",
			(byte) 11, (short) 3);
	private static final TField HEART_RATE_FIELD_DESC = new TField("heart_rate",
			(byte) 11, (short) 4);
	private static final TField MOOD_FIELD_DESC = new TField("mood", (byte) 11,
			(short) 5);
	private static final TField REMARK_FIELD_DESC = new TField("remark",
			(byte) 11, (short) 6);
	private static final TField LEVEL_FIELD_DESC = new TField("level", (byte) 3,
			(short) 7);
	private static final TField MEMBER_ID_FIELD_DESC = new TField("memberId",
			(byte) 8, (short) 8);
	private static final TField ID_FIELD_DESC = new TField("id", (byte) 8,
			(short) 9);
	private static final TField TIME_N_FIELD_DESC = new TField("time_n",
			(byte) 10, (short) 10);
	private static final TField DEVICE_NO_FIELD_DESC = new TField("device_no",
			(byte) 11, (short) 11);
	private static final TField USER_ID_FIELD_DESC = new TField("user_id",
			(byte) 8, (short) 12);
	private static final TField TYPE_FIELD_DESC = new TField("type", (byte) 3,
			(short) 13);
	private static final TField MC_FIELD_DESC = new TField("mc", (byte) 11,
			(short) 14);
	private static final TField DEVICE_MODEL_FIELD_DESC = new TField("device_model",
			(byte) 11, (short) 15);
	private static final TField DEVICE_ID_FIELD_DESC = new TField("device_id",
			(byte) 8, (short) 16);
	private static final TField REMARK_TYPE_FIELD_DESC = new TField("remark_type",
			(byte) 3, (short) 17);
	// Binary data travels with the same type code 11 as strings; only the metadata entry marks it
	// as binary.
	private static final TField REMARK_B_FIELD_DESC = new TField("remark_b",
			(byte) 11, (short) 18);
	private static final TField VOICE_REMARK_TIME_FIELD_DESC = new TField(
			"voice_remark_time", (byte) 8, (short) 19);
	private static final TField WEIGHT_FIELD_DESC = new TField("weight", (byte) 11,
			(short) 20);

	// Maps a scheme class to the factory that builds its codec. read and write look up the entry
	// for the protocol's getScheme() result, so a protocol whose scheme class is not registered
	// here gives a null entry and the call fails.
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

	// String fields have no bit in the isset vector: a field is present exactly when its reference
	// is non-null, so assigning null is the only way to mark one absent.
	public String time;
	public String high_press;
	public String low_press;
	public String heart_rate;
	public String mood;
	public String remark;

	// level, memberId, id, time_n, user_id, type, device_id, remark_type and voice_remark_time
	// cannot be null, so their presence lives in __isset_bit_vector at the index given by the
	// matching __*_ISSET_ID constant.
	public byte level;

	public int memberId;
	public int id;

	public long time_n;
	public String device_no;
	public int user_id;

	public byte type;
	public String mc;
	public String device_model;
	public int device_id;
	public byte remark_type;

	// Present when non-null. Writers and comparisons work on the buffer's remaining bytes, so its
	// position and limit are part of the value.
	public ByteBuffer remark_b;

	public int voice_remark_time;
	public String weight;

	// Names each field by its Thrift id and wire name; the constants run in id order 1 to 20, and
	// that order also fixes the EnumMap order of metaDataMap.
	public enum _Fields implements TFieldIdEnum {
		TIME((short) 1, "time"), HIGH_PRESS((short) 2, "high_press"), LOW_PRESS(
				(short) 3, "low_press"), HEART_RATE((short) 4, "heart_rate"), MOOD(
				(short) 5, "mood"), REMARK((short) 6, "remark"), LEVEL(
				(short) 7, "level"), MEMBER_ID((short) 8, "memberId"), ID(
				(short) 9, "id"), TIME_N((short) 10, "time_n"), DEVICE_NO(
				(short) 11, "device_no"), USER_ID((short) 12, "user_id"), TYPE(
				(short) 13, "type"), MC((short) 14, "mc"), DEVICE_MODEL(
				(short) 15, "device_model"), DEVICE_ID((short) 16, "device_id"), REMARK_TYPE(
				(short) 17, "remark_type"), REMARK_B((short) 18, "remark_b"), VOICE_REMARK_TIME(
				(short) 19, "voice_remark_time"), WEIGHT((short) 20, "weight");

		/**
		 * Filled once when the enum class initialises, keyed by the wire name, so findByName
		 * matches "memberId" but not the constant name MEMBER_ID.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Returns null for any id outside 1 to 20; fieldForId passes that null straight through to
		 * its caller.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1: // TIME
				return TIME;
			case 2: // HIGH_PRESS
				return HIGH_PRESS;
			case 3: // LOW_PRESS
				return LOW_PRESS;
			case 4: // HEART_RATE
				return HEART_RATE;
			case 5: // MOOD
				return MOOD;
			case 6: // REMARK
				return REMARK;
			case 7: // LEVEL
				return LEVEL;
			case 8: // MEMBER_ID
				return MEMBER_ID;
			case 9: // ID
				return ID;
			case 10: // TIME_N
				return TIME_N;
			case 11: // DEVICE_NO
				return DEVICE_NO;
			case 12: // USER_ID
				return USER_ID;
			case 13: // TYPE
				return TYPE;
			case 14: // MC
				return MC;
			case 15: // DEVICE_MODEL
				return DEVICE_MODEL;
			case 16: // DEVICE_ID
				return DEVICE_ID;
			case 17: // REMARK_TYPE
				return REMARK_TYPE;
			case 18: // REMARK_B
				return REMARK_B;
			case 19: // VOICE_REMARK_TIME
				return VOICE_REMARK_TIME;
			case 20: // WEIGHT
				return WEIGHT;

			default:
				return null;
			}
		}

		/**
		 * Same lookup as findByThriftId but turns an unknown id, such as 21, into an
		 * IllegalArgumentException naming that id.
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null)
				throw new IllegalArgumentException("Field " + fieldId
						+ " doesn't exist!");
			return fields;
		}

		/**
		 * Returns null when the name is unknown, because HashMap.get gives null for a missing key.
		 */
		public static _Fields findByName(String name) {
			return byName.get(name);
		}

		private final short _thriftId;
		private final String _fieldName;

		_Fields(short thriftId, String fieldName) {
			this._thriftId = thriftId;
			this._fieldName = fieldName;
		}

		public short getThriftFieldId() {
			return _thriftId;
		}

		public String getFieldName() {
			return _fieldName;
		}
	}

	// Bit positions in __isset_bit_vector for the nine primitive fields. The accessors below pass
	// the literal indexes 0 to 8, which equal these constants, so a change here must be mirrored
	// in those literals.
	private static final int __LEVEL_ISSET_ID = 0;
	private static final int __MEMBERID_ISSET_ID = 1;
	private static final int __ID_ISSET_ID = 2;
	private static final int __TIME_N_ISSET_ID = 3;
	private static final int __USER_ID_ISSET_ID = 4;
	private static final int __TYPE_ISSET_ID = 5;
	private static final int __DEVICE_ID_ISSET_ID = 6;
	private static final int __REMARK_TYPE_ISSET_ID = 7;
	private static final int __VOICE_REMARK_TIME_ISSET_ID = 8;
	// Sized for the nine primitive flags; all bits start clear, so a new object reports every
	// primitive as unset even though each holds 0.
	private BitSet __isset_bit_vector = new BitSet(9);

	// Per-field metadata keyed by _Fields; wrapped unmodifiable below so callers cannot change it
	// after class initialisation.
	public static final Map<_Fields, FieldMetaData> metaDataMap;

	static {
		// Registering both codec factories in the static block makes them available before any
		// read or write on an instance can run.
		schemes.put(StandardScheme.class,
				new BloodPressInfoStandardSchemeFactory());
		schemes.put(TupleScheme.class, new BloodPressInfoTupleSchemeFactory());

		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(
				_Fields.class);
		// In each FieldMetaData the first byte is the requirement type, where 3 is Thrift's
		// DEFAULT (neither required nor optional); the inner value metadata carries the same TType
		// code as the wire descriptor.
		tmpMap.put(_Fields.TIME, new FieldMetaData("time", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.HIGH_PRESS, new FieldMetaData("high_press", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.LOW_PRESS, new FieldMetaData("low_press", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.HEART_RATE, new FieldMetaData("heart_rate", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.MOOD, new FieldMetaData("mood", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.REMARK, new FieldMetaData("remark", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.LEVEL, new FieldMetaData("level", (byte) 3,
				new FieldValueMetaData((byte) 3)));
		tmpMap.put(_Fields.MEMBER_ID, new FieldMetaData("memberId", (byte) 3,
				new FieldValueMetaData((byte) 8)));
		tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte) 3,
				new FieldValueMetaData((byte) 8)));
		tmpMap.put(_Fields.TIME_N, new FieldMetaData("time_n", (byte) 3,
				new FieldValueMetaData((byte) 10)));
		tmpMap.put(_Fields.DEVICE_NO, new FieldMetaData("device_no", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.USER_ID, new FieldMetaData("user_id", (byte) 3,
				new FieldValueMetaData((byte) 8)));
		tmpMap.put(_Fields.TYPE, new FieldMetaData("type", (byte) 3,
				new FieldValueMetaData((byte) 3)));
		tmpMap.put(_Fields.MC, new FieldMetaData("mc", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.DEVICE_MODEL, new FieldMetaData("device_model", (byte) 3,
				new FieldValueMetaData((byte) 11)));
		tmpMap.put(_Fields.DEVICE_ID, new FieldMetaData("device_id", (byte) 3,
				new FieldValueMetaData((byte) 8)));
		tmpMap.put(_Fields.REMARK_TYPE, new FieldMetaData("remark_type", (byte) 3,
				new FieldValueMetaData((byte) 3)));
		// The second argument flags this string-typed entry as binary, which separates remark_b
		// from the plain string fields that share type code 11.
		tmpMap.put(_Fields.REMARK_B, new FieldMetaData("remark_b", (byte) 3,
				new FieldValueMetaData((byte) 11, true)));
		tmpMap.put(_Fields.VOICE_REMARK_TIME, new FieldMetaData("voice_remark_time",
				(byte) 3, new FieldValueMetaData((byte) 8)));
		tmpMap.put(_Fields.WEIGHT, new FieldMetaData("weight", (byte) 3,
				new FieldValueMetaData((byte) 11)));

		// Registers the frozen map under this class so code that looks up struct metadata by class
		// finds the same entries.
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(BloodPressInfo.class, metaDataMap);
	}

	// Strings start as "" and therefore count as present, while mood and remark_b start null and
	// count as absent. Primitives start at 0 with their isset bits still clear, so the tuple codec
	// omits them until a setter runs.
	public BloodPressInfo() {
		this.time = "";

		this.high_press = "";

		this.low_press = "";

		this.heart_rate = "";

		this.mood = null;

		this.remark = "";

		this.level = (byte) 0;

		this.memberId = 0;

		this.id = 0;

		this.time_n = 0L;

		this.device_no = "";

		this.user_id = 0;

		this.type = (byte) 0;

		this.mc = "";

		this.device_model = "";

		this.device_id = 0;

		this.remark_type = (byte) 0;

		this.remark_b = null;

		this.voice_remark_time = 0;

		this.weight = "";
	}

	// Copies field by field without calling this(), so any string that is null in other stays null
	// here instead of taking the "" default.
	public BloodPressInfo(BloodPressInfo other) {
		// The new bit vector is empty already; clearing and then or-ing leaves an exact copy of
		// the source's primitive presence flags.
		__isset_bit_vector.clear();
		__isset_bit_vector.or(other.__isset_bit_vector);
		// Strings are immutable, so sharing the reference gives an independent copy in effect.
		if (other.isSetTime()) {
			this.time = other.time;
		}
		if (other.isSetHigh_press()) {
			this.high_press = other.high_press;
		}
		if (other.isSetLow_press()) {
			this.low_press = other.low_press;
		}
		if (other.isSetHeart_rate()) {
			this.heart_rate = other.heart_rate;
		}
		if (other.isSetMood()) {
			this.mood = other.mood;
		}
		if (other.isSetRemark()) {
			this.remark = other.remark;
		}
		// Primitive values are copied whether or not their bits are set; the bits copied above
		// keep the presence state matching the source.
		this.level = other.level;
		this.memberId = other.memberId;
		this.id = other.id;
		this.time_n = other.time_n;
		if (other.isSetDevice_no())
		{
			this.device_no = other.device_no;
		}
		this.user_id = other.user_id;
		this.type = other.type;
		if (other.isSetMc())
		{
			this.mc = other.mc;
		}
		if (other.isSetDevice_model())
		{
			this.device_model = other.device_model;
		}
		this.device_id = other.device_id;
		this.remark_type = other.remark_type;
		if (other.isSetRemark_b())
		{
			// remark_b is the only mutable value, so it is duplicated with TBaseHelper.copyBinary
			// rather than sharing the source buffer.
			this.remark_b = TBaseHelper
					.copyBinary(other.remark_b);
		}
		this.voice_remark_time = other.voice_remark_time;
		if (other.isSetWeight())
		{
			this.weight = other.weight;
		}
	}

	// Sets all twenty fields and marks all nine primitives present. A null string or buffer
	// argument leaves that field absent, because presence for those is only their non-null state.
	public BloodPressInfo(String time, String high_press,
			String low_press, String heart_rate, String mood, String remark,
			byte level, int memberId, int id, long time_n, String device_no,
			int user_id, byte type, String mc, String device_model, int device_id,
			byte remark_type, ByteBuffer remark_b, int voice_remark_time,
			String weight) {
		// this() runs first so defaults exist, then every field is overwritten; the result no
		// longer depends on those defaults.
		this();
		this.time = time;
		this.high_press = high_press;
		this.low_press = low_press;
		this.heart_rate = heart_rate;
		this.mood = mood;
		this.remark = remark;
		this.level = level;
		setLevelIsSet(true);
		this.memberId = memberId;
		setMemberIdIsSet(true);
		this.id = id;
		setIdIsSet(true);
		this.time_n = time_n;
		setTime_nIsSet(true);
		this.device_no = device_no;
		this.user_id = user_id;
		setUser_idIsSet(true);
		this.type = type;
		setTypeIsSet(true);
		this.mc = mc;
		this.device_model = device_model;
		this.device_id = device_id;
		setDevice_idIsSet(true);
		this.remark_type = remark_type;
		setRemark_typeIsSet(true);
		// Keeps the caller's buffer rather than a copy, so later changes to that buffer's bytes or
		// position show through here.
		this.remark_b = remark_b;
		this.voice_remark_time = voice_remark_time;
		setVoice_remark_timeIsSet(true);
		this.weight = weight;
	}

	// Relies on the copy constructor, which duplicates the remark_b buffer and shares the
	// immutable strings.
	public BloodPressInfo deepCopy() {
		return new BloodPressInfo(this);
	}

	// Every string field other than mood becomes "" and so counts as set. Mood and remark_b
	// become null and primitive values go back to 0.
	public void clear() {
		// Clearing the vector first marks all nine primitives absent; the assignments below only
		// reset their values to 0.
		__isset_bit_vector.clear();
		this.time = "";

		this.high_press = "";

		this.low_press = "";

		this.heart_rate = "";

		this.mood = null;

		this.remark = "";

		this.level = (byte) 0;

		this.memberId = 0;

		this.id = 0;

		this.time_n = 0L;

		this.device_no = "";

		this.user_id = 0;

		this.type = (byte) 0;

		this.mc = "";

		this.device_model = "";

		this.device_id = 0;

		this.remark_type = (byte) 0;

		this.remark_b = null;

		this.voice_remark_time = 0;

		this.weight = "";
	}

	public String getTime() {
		return this.time;
	}

	public BloodPressInfo setTime(String time) {
		this.time = time;
		return this;
	}

	public void unsetTime() {
		this.time = null;
	}

	// Presence for a string is its non-null state, so "" counts as present and is written by both
	// codecs.
	public boolean isSetTime() {
		return this.time != null;
	}

	// Only false has an effect: it nulls the field. Passing true leaves the value unchanged, since
	// a string is present once a non-null value has been assigned.
	public void setTimeIsSet(boolean value) {
		if (!value)
			this.time = null;
	}

	public String getHigh_press() {
		return this.high_press;
	}

	public BloodPressInfo setHigh_press(String high_press) {
		this.high_press = high_press;
		return this;
	}

	public void unsetHigh_press() {
		this.high_press = null;
	}

	public boolean isSetHigh_press() {
		return this.high_press != null;
	}

	public void setHigh_pressIsSet(boolean value) {
		if (!value)
			this.high_press = null;
	}

	public String getLow_press() {
		return this.low_press;
	}

	public BloodPressInfo setLow_press(String low_press) {
		this.low_press = low_press;
		return this;
	}

	public void unsetLow_press() {
		this.low_press = null;
	}

	public boolean isSetLow_press() {
		return this.low_press != null;
	}

	public void setLow_pressIsSet(boolean value) {
		if (!value)
			this.low_press = null;
	}

	public String getHeart_rate() {
		return this.heart_rate;
	}

	public BloodPressInfo setHeart_rate(String heart_rate) {
		this.heart_rate = heart_rate;
		return this;
	}

	public void unsetHeart_rate() {
		this.heart_rate = null;
	}

	public boolean isSetHeart_rate() {
		return this.heart_rate != null;
	}

	public void setHeart_rateIsSet(boolean value) {
		if (!value)
			this.heart_rate = null;
	}

	public String getMood() {
		return this.mood;
	}

	public BloodPressInfo setMood(String mood) {
		this.mood = mood;
		return this;
	}

	public void unsetMood() {
		this.mood = null;
	}

	public boolean isSetMood() {
		return this.mood != null;
	}

	public void setMoodIsSet(boolean value) {
		if (!value)
			this.mood = null;
	}

	public String getRemark() {
		return this.remark;
	}

	public BloodPressInfo setRemark(String remark) {
		this.remark = remark;
		return this;
	}

	public void unsetRemark() {
		this.remark = null;
	}

	public boolean isSetRemark() {
		return this.remark != null;
	}

	public void setRemarkIsSet(boolean value) {
		if (!value)
			this.remark = null;
	}

	public byte getLevel() {
		return this.level;
	}

	// Setting the value and its bit together keeps presence in step; assigning the public field
	// directly leaves the bit unchanged.
	public BloodPressInfo setLevel(byte level) {
		this.level = level;
		setLevelIsSet(true);
		return this;
	}

	// Clears only the flag; the byte keeps its value, and equals still compares it, while
	// compareTo and the tuple codec treat the field as absent.
	public void unsetLevel() {
		this.__isset_bit_vector.clear(0);
	}

	public boolean isSetLevel() {
		return this.__isset_bit_vector.get(0);
	}

	public void setLevelIsSet(boolean value) {
		this.__isset_bit_vector.set(0, value);
	}

	public int getMemberId() {
		return this.memberId;
	}

	public BloodPressInfo setMemberId(int memberId) {
		this.memberId = memberId;
		setMemberIdIsSet(true);
		return this;
	}

	public void unsetMemberId() {
		this.__isset_bit_vector.clear(1);
	}

	public boolean isSetMemberId() {
		return this.__isset_bit_vector.get(1);
	}

	public void setMemberIdIsSet(boolean value) {
		this.__isset_bit_vector.set(1, value);
	}

	public int getId() {
		return this.id;
	}

	public BloodPressInfo setId(int id) {
		this.id = id;
		setIdIsSet(true);
		return this;
	}

	public void unsetId() {
		this.__isset_bit_vector.clear(2);
	}

	public boolean isSetId() {
		return this.__isset_bit_vector.get(2);
	}

	public void setIdIsSet(boolean value) {
		this.__isset_bit_vector.set(2, value);
	}

	public long getTime_n() {
		return this.time_n;
	}

	public BloodPressInfo setTime_n(long time_n) {
		this.time_n = time_n;
		setTime_nIsSet(true);
		return this;
	}

	public void unsetTime_n() {
		this.__isset_bit_vector.clear(3);
	}

	public boolean isSetTime_n() {
		return this.__isset_bit_vector.get(3);
	}

	public void setTime_nIsSet(boolean value) {
		this.__isset_bit_vector.set(3, value);
	}

	public String getDevice_no() {
		return this.device_no;
	}

	public BloodPressInfo setDevice_no(String device_no) {
		this.device_no = device_no;
		return this;
	}

	public void unsetDevice_no() {
		this.device_no = null;
	}

	public boolean isSetDevice_no() {
		return this.device_no != null;
	}

	public void setDevice_noIsSet(boolean value) {
		if (!value)
			this.device_no = null;
	}

	public int getUser_id() {
		return this.user_id;
	}

	public BloodPressInfo setUser_id(int user_id) {
		this.user_id = user_id;
		setUser_idIsSet(true);
		return this;
	}

	public void unsetUser_id() {
		this.__isset_bit_vector.clear(4);
	}

	public boolean isSetUser_id() {
		return this.__isset_bit_vector.get(4);
	}

	public void setUser_idIsSet(boolean value) {
		this.__isset_bit_vector.set(4, value);
	}

	public byte getType() {
		return this.type;
	}

	public BloodPressInfo setType(byte type) {
		this.type = type;
		setTypeIsSet(true);
		return this;
	}

	public void unsetType() {
		this.__isset_bit_vector.clear(5);
	}

	public boolean isSetType() {
		return this.__isset_bit_vector.get(5);
	}

	public void setTypeIsSet(boolean value) {
		this.__isset_bit_vector.set(5, value);
	}

	public String getMc() {
		return this.mc;
	}

	public BloodPressInfo setMc(String mc) {
		this.mc = mc;
		return this;
	}

	public void unsetMc() {
		this.mc = null;
	}

	public boolean isSetMc() {
		return this.mc != null;
	}

	public void setMcIsSet(boolean value) {
		if (!value)
			this.mc = null;
	}

	public String getDevice_model() {
		return this.device_model;
	}

	public BloodPressInfo setDevice_model(String device_model) {
		this.device_model = device_model;
		return this;
	}

	public void unsetDevice_model() {
		this.device_model = null;
	}

	public boolean isSetDevice_model() {
		return this.device_model != null;
	}

	public void setDevice_modelIsSet(boolean value) {
		if (!value)
			this.device_model = null;
	}

	public int getDevice_id() {
		return this.device_id;
	}

	public BloodPressInfo setDevice_id(int device_id) {
		this.device_id = device_id;
		setDevice_idIsSet(true);
		return this;
	}

	public void unsetDevice_id() {
		this.__isset_bit_vector.clear(6);
	}

	public boolean isSetDevice_id() {
		return this.__isset_bit_vector.get(6);
	}

	public void setDevice_idIsSet(boolean value) {
		this.__isset_bit_vector.set(6, value);
	}

	public byte getRemark_type() {
		return this.remark_type;
	}

	public BloodPressInfo setRemark_type(byte remark_type) {
		this.remark_type = remark_type;
		setRemark_typeIsSet(true);
		return this;
	}

	public void unsetRemark_type() {
		this.__isset_bit_vector.clear(7);
	}

	public boolean isSetRemark_type() {
		return this.__isset_bit_vector.get(7);
	}

	public void setRemark_typeIsSet(boolean value) {
		this.__isset_bit_vector.set(7, value);
	}

	// Swaps the stored buffer for a right-sized one through setRemark_b first, so array() returns
	// only this value's bytes and not a larger backing array. As a result a getter call can
	// replace the field's buffer object.
	public byte[] getRemark_b() {
		setRemark_b(TBaseHelper.rightSize(this.remark_b));
		return this.remark_b == null ? null : this.remark_b.array();
	}

	// Returns the stored buffer itself, with its current position and limit, and makes no copy.
	public ByteBuffer bufferForRemark_b() {
		return this.remark_b;
	}

	// ByteBuffer.wrap shares the caller's array, so changing that array afterwards changes this
	// field; a null array makes the field absent.
	public BloodPressInfo setRemark_b(byte[] remark_b) {
		setRemark_b(remark_b == null ? (ByteBuffer) null : ByteBuffer
				.wrap(remark_b));
		return this;
	}

	// Stores the buffer as given; null makes the field absent.
	public BloodPressInfo setRemark_b(ByteBuffer remark_b) {
		this.remark_b = remark_b;
		return this;
	}

	public void unsetRemark_b() {
		this.remark_b = null;
	}

	public boolean isSetRemark_b() {
		return this.remark_b != null;
	}

	public void setRemark_bIsSet(boolean value) {
		if (!value)
			this.remark_b = null;
	}

	public int getVoice_remark_time() {
		return this.voice_remark_time;
	}

	public BloodPressInfo setVoice_remark_time(int voice_remark_time) {
		this.voice_remark_time = voice_remark_time;
		setVoice_remark_timeIsSet(true);
		return this;
	}

	public void unsetVoice_remark_time() {
		this.__isset_bit_vector.clear(8);
	}

	public boolean isSetVoice_remark_time() {
		return this.__isset_bit_vector.get(8);
	}

	public void setVoice_remark_timeIsSet(boolean value) {
		this.__isset_bit_vector.set(8, value);
	}

	public String getWeight() {
		return this.weight;
	}

	public BloodPressInfo setWeight(String weight) {
		this.weight = weight;
		return this;
	}

	public void unsetWeight() {
		this.weight = null;
	}

	public boolean isSetWeight() {
		return this.weight != null;
	}

	public void setWeightIsSet(boolean value) {
		if (!value)
			this.weight = null;
	}

	// A null value unsets the field; otherwise the value is cast to the field's boxed type, so
	// passing the wrong type, such as an Integer for LEVEL, throws ClassCastException. A null
	// field makes the switch itself throw NullPointerException.
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case TIME:
			if (value == null)
				unsetTime();
			else
				setTime((String) value);
			break;

		case HIGH_PRESS:
			if (value == null)
				unsetHigh_press();
			else
				setHigh_press((String) value);
			break;

		case LOW_PRESS:
			if (value == null)
				unsetLow_press();
			else
				setLow_press((String) value);
			break;

		case HEART_RATE:
			if (value == null)
				unsetHeart_rate();
			else
				setHeart_rate((String) value);
			break;

		case MOOD:
			if (value == null)
				unsetMood();
			else
				setMood((String) value);
			break;

		case REMARK:
			if (value == null)
				unsetRemark();
			else
				setRemark((String) value);
			break;

		// The cast unboxes a Byte; a Short or Integer holding the same number is not accepted.
		case LEVEL:
			if (value == null)
				unsetLevel();
			else
				setLevel((Byte) value);
			break;

		case MEMBER_ID:
			if (value == null)
				unsetMemberId();
			else
				setMemberId((Integer) value);
			break;

		case ID:
			if (value == null)
				unsetId();
			else
				setId((Integer) value);
			break;

		case TIME_N:
			if (value == null)
				unsetTime_n();
			else
				setTime_n((Long) value);
			break;

		case DEVICE_NO:
			if (value == null)
				unsetDevice_no();
			else
				setDevice_no((String) value);
			break;

		case USER_ID:
			if (value == null)
				unsetUser_id();
			else
				setUser_id((Integer) value);
			break;

		case TYPE:
			if (value == null)
				unsetType();
			else
				setType((Byte) value);
			break;

		case MC:
			if (value == null)
				unsetMc();
			else
				setMc((String) value);
			break;

		case DEVICE_MODEL:
			if (value == null)
				unsetDevice_model();
			else
				setDevice_model((String) value);
			break;

		case DEVICE_ID:
			if (value == null)
				unsetDevice_id();
			else
				setDevice_id((Integer) value);
			break;

		case REMARK_TYPE:
			if (value == null)
				unsetRemark_type();
			else
				setRemark_type((Byte) value);
			break;

		// Accepts only a ByteBuffer here, although getFieldValue returns a byte[] for this field,
		// so a value read from one cannot be passed straight back to the other.
		case REMARK_B:
			if (value == null)
				unsetRemark_b();
			else
				setRemark_b((ByteBuffer) value);
			break;

		case VOICE_REMARK_TIME:
			if (value == null)
				unsetVoice_remark_time();
			else
				setVoice_remark_time((Integer) value);
			break;

		case WEIGHT:
			if (value == null)
				unsetWeight();
			else
				setWeight((String) value);
			break;
		}
	}

	// Primitive fields come back boxed whether or not their isset bit is set, so an unset memberId
	// still returns Integer 0.
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case TIME:
			return getTime();

		case HIGH_PRESS:
			return getHigh_press();

		case LOW_PRESS:
			return getLow_press();

		case HEART_RATE:
			return getHeart_rate();

		case MOOD:
			return getMood();

		case REMARK:
			return getRemark();

		case LEVEL:
			return Byte.valueOf(getLevel());

		case MEMBER_ID:
			return Integer.valueOf(getMemberId());

		case ID:
			return Integer.valueOf(getId());

		case TIME_N:
			return Long.valueOf(getTime_n());

		case DEVICE_NO:
			return getDevice_no();

		case USER_ID:
			return Integer.valueOf(getUser_id());

		case TYPE:
			return Byte.valueOf(getType());

		case MC:
			return getMc();

		case DEVICE_MODEL:
			return getDevice_model();

		case DEVICE_ID:
			return Integer.valueOf(getDevice_id());

		case REMARK_TYPE:
			return Byte.valueOf(getRemark_type());

		// Goes through getRemark_b, which right-sizes the stored buffer before returning its
		// array.
		case REMARK_B:
			return getRemark_b();

		case VOICE_REMARK_TIME:
			return Integer.valueOf(getVoice_remark_time());

		case WEIGHT:
			return getWeight();
		}
		// Reached only if a _Fields constant has no case above.
		throw new IllegalStateException();
	}

	// Unlike setFieldValue and getFieldValue, a null field is checked explicitly and rejected with
	// IllegalArgumentException.
	public boolean isSet(_Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case TIME:
			return isSetTime();
		case HIGH_PRESS:
			return isSetHigh_press();
		case LOW_PRESS:
			return isSetLow_press();
		case HEART_RATE:
			return isSetHeart_rate();
		case MOOD:
			return isSetMood();
		case REMARK:
			return isSetRemark();
		case LEVEL:
			return isSetLevel();
		case MEMBER_ID:
			return isSetMemberId();
		case ID:
			return isSetId();
		case TIME_N:
			return isSetTime_n();
		case DEVICE_NO:
			return isSetDevice_no();
		case USER_ID:
			return isSetUser_id();
		case TYPE:
			return isSetType();
		case MC:
			return isSetMc();
		case DEVICE_MODEL:
			return isSetDevice_model();
		case DEVICE_ID:
			return isSetDevice_id();
		case REMARK_TYPE:
			return isSetRemark_type();
		case REMARK_B:
			return isSetRemark_b();
		case VOICE_REMARK_TIME:
			return isSetVoice_remark_time();
		case WEIGHT:
			return isSetWeight();
		}
		throw new IllegalStateException();
	}

	// Anything that is null or of another class is unequal; a BloodPressInfo goes to the typed
	// overload.
	public boolean equals(Object that) {
		if ((that == null) || (!(that instanceof BloodPressInfo)))
			return false;
		return equals((BloodPressInfo) that);
	}

	// Walks the fields in id order and returns false at the first difference.
	public boolean equals(BloodPressInfo that) {
		if (that == null)
			return false;

		// For strings and remark_b, a field present on only one side makes the objects unequal;
		// when both are absent the field is skipped, and when both are present the values are
		// compared with equals.
		boolean this_present_time = true && isSetTime();
		boolean that_present_time = true && that.isSetTime();
		if ((this_present_time) || (that_present_time)) {
			if (!((this_present_time) && (that_present_time)))
				return false;
			if (!this.time.equals(that.time))
				return false;
		}

		boolean this_present_high_press = true && isSetHigh_press();
		boolean that_present_high_press = true && that.isSetHigh_press();
		if ((this_present_high_press) || (that_present_high_press)) {
			if (!((this_present_high_press) && (that_present_high_press)))
				return false;
			if (!this.high_press.equals(that.high_press))
				return false;
		}

		boolean this_present_low_press = true && isSetLow_press();
		boolean that_present_low_press = true && that.isSetLow_press();
		if ((this_present_low_press) || (that_present_low_press)) {
			if (!((this_present_low_press) && (that_present_low_press)))
				return false;
			if (!this.low_press.equals(that.low_press))
				return false;
		}

		boolean this_present_heart_rate = true && isSetHeart_rate();
		boolean that_present_heart_rate = true && that.isSetHeart_rate();
		if ((this_present_heart_rate) || (that_present_heart_rate)) {
			if (!((this_present_heart_rate) && (that_present_heart_rate)))
				return false;
			if (!this.heart_rate.equals(that.heart_rate))
				return false;
		}

		boolean this_present_mood = true && isSetMood();
		boolean that_present_mood = true && that.isSetMood();
		if ((this_present_mood) || (that_present_mood)) {
			if (!((this_present_mood) && (that_present_mood)))
				return false;
			if (!this.mood.equals(that.mood))
				return false;
		}

		boolean this_present_remark = true && isSetRemark();
		boolean that_present_remark = true && that.isSetRemark();
		if ((this_present_remark) || (that_present_remark)) {
			if (!((this_present_remark) && (that_present_remark)))
				return false;
			if (!this.remark.equals(that.remark))
				return false;
		}

		// Presence is hard-wired to true for primitives, so only the values are compared and the
		// isset bits are ignored: an unset level of 0 equals a set level of 0.
		boolean this_present_level = true;
		boolean that_present_level = true;
		if ((this_present_level) || (that_present_level)) {
			if (!((this_present_level) && (that_present_level)))
				return false;
			if (this.level != that.level)
				return false;
		}

		boolean this_present_memberId = true;
		boolean that_present_memberId = true;
		if ((this_present_memberId) || (that_present_memberId)) {
			if (!((this_present_memberId) && (that_present_memberId)))
				return false;
			if (this.memberId != that.memberId)
				return false;
		}

		boolean this_present_id = true;
		boolean that_present_id = true;
		if ((this_present_id) || (that_present_id)) {
			if (!((this_present_id) && (that_present_id)))
				return false;
			if (this.id != that.id)
				return false;
		}

		boolean this_present_time_n = true;
		boolean that_present_time_n = true;
		if ((this_present_time_n) || (that_present_time_n)) {
			if (!((this_present_time_n) && (that_present_time_n)))
				return false;
			if (this.time_n != that.time_n)
				return false;
		}

		boolean this_present_device_no = true && isSetDevice_no();
		boolean that_present_device_no = true && that.isSetDevice_no();
		if ((this_present_device_no) || (that_present_device_no)) {
			if (!((this_present_device_no) && (that_present_device_no)))
				return false;
			if (!this.device_no.equals(that.device_no))
				return false;
		}

		boolean this_present_user_id = true;
		boolean that_present_user_id = true;
		if ((this_present_user_id) || (that_present_user_id)) {
			if (!((this_present_user_id) && (that_present_user_id)))
				return false;
			if (this.user_id != that.user_id)
				return false;
		}

		boolean this_present_type = true;
		boolean that_present_type = true;
		if ((this_present_type) || (that_present_type)) {
			if (!((this_present_type) && (that_present_type)))
				return false;
			if (this.type != that.type)
				return false;
		}

		boolean this_present_mc = true && isSetMc();
		boolean that_present_mc = true && that.isSetMc();
		if ((this_present_mc) || (that_present_mc)) {
			if (!((this_present_mc) && (that_present_mc)))
				return false;
			if (!this.mc.equals(that.mc))
				return false;
		}

		boolean this_present_device_model = true && isSetDevice_model();
		boolean that_present_device_model = true && that.isSetDevice_model();
		if ((this_present_device_model) || (that_present_device_model)) {
			if (!((this_present_device_model) && (that_present_device_model)))
				return false;
			if (!this.device_model.equals(that.device_model))
				return false;
		}

		boolean this_present_device_id = true;
		boolean that_present_device_id = true;
		if ((this_present_device_id) || (that_present_device_id)) {
			if (!((this_present_device_id) && (that_present_device_id)))
				return false;
			if (this.device_id != that.device_id)
				return false;
		}

		boolean this_present_remark_type = true;
		boolean that_present_remark_type = true;
		if ((this_present_remark_type) || (that_present_remark_type)) {
			if (!((this_present_remark_type) && (that_present_remark_type)))
				return false;
			if (this.remark_type != that.remark_type)
				return false;
		}

		boolean this_present_remark_b = true && isSetRemark_b();
		boolean that_present_remark_b = true && that.isSetRemark_b();
		if ((this_present_remark_b) || (that_present_remark_b)) {
			if (!((this_present_remark_b) && (that_present_remark_b)))
				return false;
			// ByteBuffer.equals compares only the remaining bytes, so two buffers holding the same
			// bytes at different offsets are equal.
			if (!this.remark_b.equals(that.remark_b))
				return false;
		}

		boolean this_present_voice_remark_time = true;
		boolean that_present_voice_remark_time = true;
		if ((this_present_voice_remark_time)
				|| (that_present_voice_remark_time)) {
			if (!((this_present_voice_remark_time) && (that_present_voice_remark_time)))
				return false;
			if (this.voice_remark_time != that.voice_remark_time)
				return false;
		}

		boolean this_present_weight = true && isSetWeight();
		boolean that_present_weight = true && that.isSetWeight();
		if ((this_present_weight) || (that_present_weight)) {
			if (!((this_present_weight) && (that_present_weight)))
				return false;
			if (!this.weight.equals(that.weight))
				return false;
		}

		return true;
	}

	public int hashCode() {
		return 0;
	}

	// Orders field by field in id order: presence first, then value, returning the first non-zero
	// result.
	public int compareTo(BloodPressInfo other) {
		// other is typed as BloodPressInfo, so this branch runs only for subclasses and orders
		// them by class name.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;
		BloodPressInfo typedOther = other;

		// Boolean ordering puts false before true, so an absent field sorts first. If this.time is
		// "a" and other.time is null, TRUE compared with FALSE gives 1 and this object sorts after
		// other.
		lastComparison = Boolean.valueOf(isSetTime()).compareTo(
				Boolean.valueOf(typedOther.isSetTime()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTime()) {
			lastComparison = TBaseHelper.compareTo(this.time, typedOther.time);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetHigh_press()).compareTo(
				Boolean.valueOf(typedOther.isSetHigh_press()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetHigh_press()) {
			lastComparison = TBaseHelper.compareTo(this.high_press,
					typedOther.high_press);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetLow_press()).compareTo(
				Boolean.valueOf(typedOther.isSetLow_press()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetLow_press()) {
			lastComparison = TBaseHelper.compareTo(this.low_press,
					typedOther.low_press);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetHeart_rate()).compareTo(
				Boolean.valueOf(typedOther.isSetHeart_rate()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetHeart_rate()) {
			lastComparison = TBaseHelper.compareTo(this.heart_rate,
					typedOther.heart_rate);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetMood()).compareTo(
				Boolean.valueOf(typedOther.isSetMood()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMood()) {
			lastComparison = TBaseHelper.compareTo(this.mood, typedOther.mood);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetRemark()).compareTo(
				Boolean.valueOf(typedOther.isSetRemark()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRemark()) {
			lastComparison = TBaseHelper.compareTo(this.remark,
					typedOther.remark);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// Unlike equals, primitive presence counts here: a set level of 0 sorts after an unset
		// level of 0.
		lastComparison = Boolean.valueOf(isSetLevel()).compareTo(
				Boolean.valueOf(typedOther.isSetLevel()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetLevel()) {
			lastComparison = TBaseHelper.compareTo(this.level,
					typedOther.level);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetMemberId()).compareTo(
				Boolean.valueOf(typedOther.isSetMemberId()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMemberId()) {
			lastComparison = TBaseHelper.compareTo(this.memberId,
					typedOther.memberId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetId()).compareTo(
				Boolean.valueOf(typedOther.isSetId()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetId()) {
			lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTime_n()).compareTo(
				Boolean.valueOf(typedOther.isSetTime_n()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTime_n()) {
			lastComparison = TBaseHelper.compareTo(this.time_n,
					typedOther.time_n);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDevice_no()).compareTo(
				Boolean.valueOf(typedOther.isSetDevice_no()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDevice_no()) {
			lastComparison = TBaseHelper.compareTo(this.device_no,
					typedOther.device_no);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetUser_id()).compareTo(
				Boolean.valueOf(typedOther.isSetUser_id()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetUser_id()) {
			lastComparison = TBaseHelper.compareTo(this.user_id,
					typedOther.user_id);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetType()).compareTo(
				Boolean.valueOf(typedOther.isSetType()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetType()) {
			lastComparison = TBaseHelper.compareTo(this.type,
					typedOther.type);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetMc()).compareTo(
				Boolean.valueOf(typedOther.isSetMc()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMc()) {
			lastComparison = TBaseHelper.compareTo(this.mc,
					typedOther.mc);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDevice_model()).compareTo(
				Boolean.valueOf(typedOther.isSetDevice_model()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDevice_model()) {
			lastComparison = TBaseHelper.compareTo(this.device_model,
					typedOther.device_model);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDevice_id()).compareTo(
				Boolean.valueOf(typedOther.isSetDevice_id()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDevice_id()) {
			lastComparison = TBaseHelper.compareTo(this.device_id,
					typedOther.device_id);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		
		lastComparison = Boolean.valueOf(isSetRemark_type()).compareTo(
				Boolean.valueOf(typedOther.isSetRemark_type()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRemark_type()) {
			lastComparison = TBaseHelper.compareTo(this.remark_type,
					typedOther.remark_type);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		
		lastComparison = Boolean.valueOf(isSetRemark_b()).compareTo(
				Boolean.valueOf(typedOther.isSetRemark_b()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRemark_b()) {
			// Buffers are compared by their remaining bytes through TBaseHelper.
			lastComparison = TBaseHelper.compareTo(this.remark_b,
					typedOther.remark_b);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		
		lastComparison = Boolean.valueOf(isSetVoice_remark_time()).compareTo(
				Boolean.valueOf(typedOther.isSetVoice_remark_time()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetVoice_remark_time()) {
			lastComparison = TBaseHelper.compareTo(this.voice_remark_time,
					typedOther.voice_remark_time);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		
		lastComparison = Boolean.valueOf(isSetWeight()).compareTo(
				Boolean.valueOf(typedOther.isSetWeight()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetWeight()) {
			lastComparison = TBaseHelper.compareTo(this.weight,
					typedOther.weight);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}
  
	// Delegates to the codec registered for the protocol's scheme class, which fills this object
	// in place.
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	// Delegates to the registered codec for the protocol's scheme class; the standard and tuple
	// codecs decide presence differently for primitives.
	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	// Returns null for an unknown id, passing on findByThriftId's result.
	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	// Builds "BloodPressInfo(time:..., high_press:..., ...)" with every field in id order,
	// printing "null" for absent strings; primitives print their value whether or not their bit is
	// set.
	public String toString() {
		StringBuilder sb = new StringBuilder("BloodPressInfo(");
		boolean first = true;

		sb.append("time:");
		if (this.time == null) {
			sb.append("null");
		} else {
			sb.append(this.time);
		}
		// first is set false after the first field, so every later field is preceded by ", ".
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("high_press:");
		if (this.high_press == null) {
			sb.append("null");
		} else {
			sb.append(this.high_press);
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
		sb.append("mood:");
		if (this.mood == null) {
			sb.append("null");
		} else {
			sb.append(this.mood);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("remark:");
		if (this.remark == null) {
			sb.append("null");
		} else {
			sb.append(this.remark);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("level:");
		sb.append(this.level);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("memberId:");
		sb.append(this.memberId);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("id:");
		sb.append(this.id);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("time_n:");
		sb.append(this.time_n);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("device_no:");
		if (this.device_no == null) {
			sb.append("null");
		} else {
			sb.append(this.device_no);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("user_id:");
		sb.append(this.user_id);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("type:");
		sb.append(this.type);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("mc:");
		if (this.mc == null) {
			sb.append("null");
		} else {
			sb.append(this.mc);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("device_model:");
		if (this.device_model == null) {
			sb.append("null");
		} else {
			sb.append(this.device_model);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("device_id:");
		sb.append(this.device_id);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("remark_type:");
		sb.append(this.remark_type);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("remark_b:");
		if (this.remark_b == null) {
			sb.append("null");
		} else {
			// TBaseHelper renders the buffer's remaining bytes instead of the object's default
			// text.
			TBaseHelper.toString(this.remark_b, sb);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("voice_remark_time:");
		sb.append(this.voice_remark_time);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("weight:");
		if (this.weight == null) {
			sb.append("null");
		} else {
			sb.append(this.weight);
		}
		sb.append(")");
		return sb.toString();
	}

	// Has no checks, so the validate calls in both standard codec paths accept any state.
	public void validate() throws TException {
	}

	// Java serialization stores the compact-protocol encoding instead of the default field dump; a
	// TException is rethrown as IOException so ObjectOutputStream can report it.
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			// Field initialisers do not run during Java deserialization, so the bit vector must be
			// created here before read sets bits; BitSet grows as bits 0 to 8 are set.
			this.__isset_bit_vector = new BitSet(1);
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	// Returns a new codec on each call; read and write fetch one per operation through the schemes
	// map.
	private static class BloodPressInfoStandardSchemeFactory implements
			SchemeFactory {
		public BloodPressInfo.BloodPressInfoStandardScheme getScheme() {
			return new BloodPressInfo.BloodPressInfoStandardScheme();
		}
	}

	// Tagged encoding: each field carries its id and type, so readers match by id rather than
	// position.
	private static class BloodPressInfoStandardScheme extends
			StandardScheme<BloodPressInfo> {
		public void read(TProtocol iprot, BloodPressInfo struct)
				throws TException {
			TField schemeField;
			// Does not reset the object first, so any field absent from the input keeps its
			// current value, which for a default-constructed object means "" for most strings.
			iprot.readStructBegin();
			while (true) {
				schemeField = iprot.readFieldBegin();
				// Type code 0 is Thrift's stop marker, which ends the field list.
				if (schemeField.type == 0) {
					break;
				}
				// Ids 1 to 20 map to the same fields as the descriptors and _Fields.
				switch (schemeField.id) {
				case 1:
					// A field whose id matches but whose type code differs is skipped with
					// TProtocolUtil.skip rather than misread.
					if (schemeField.type == 11) {
						struct.time = iprot.readString();
						// A no-op for strings: the non-null string just read is what marks the
						// field present.
						struct.setTimeIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 2:
					if (schemeField.type == 11) {
						struct.high_press = iprot.readString();
						struct.setHigh_pressIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 3:
					if (schemeField.type == 11) {
						struct.low_press = iprot.readString();
						struct.setLow_pressIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 4:
					if (schemeField.type == 11) {
						struct.heart_rate = iprot.readString();
						struct.setHeart_rateIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 5:
					if (schemeField.type == 11) {
						struct.mood = iprot.readString();
						struct.setMoodIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 6:
					if (schemeField.type == 11) {
						struct.remark = iprot.readString();
						struct.setRemarkIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 7:
					if (schemeField.type == 3) {
						struct.level = iprot.readByte();
						// Primitives need their bit set explicitly, or later tuple writes and
						// comparisons would treat the value just read as absent.
						struct.setLevelIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 8:
					if (schemeField.type == 8) {
						struct.memberId = iprot.readI32();
						struct.setMemberIdIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 9:
					if (schemeField.type == 8) {
						struct.id = iprot.readI32();
						struct.setIdIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 10:
					if (schemeField.type == 10) {
						struct.time_n = iprot.readI64();
						struct.setTime_nIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 11:
					if (schemeField.type == 11) {
						struct.device_no = iprot.readString();
						struct.setDevice_noIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 12:
					if (schemeField.type == 8) {
						struct.user_id = iprot.readI32();
						struct.setUser_idIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 13:
					if (schemeField.type == 3) {
						struct.type = iprot.readByte();
						struct.setTypeIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 14:
					if (schemeField.type == 11) {
						struct.mc = iprot.readString();
						struct.setMcIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;

				case 15:
					if (schemeField.type == 11) {
						struct.device_model = iprot.readString();
						struct.setDevice_modelIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 16:
					if (schemeField.type == 8) {
						struct.device_id = iprot.readI32();
						struct.setDevice_idIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 17:
					if (schemeField.type == 3) {
						struct.remark_type = iprot.readByte();
						struct.setRemark_typeIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 18:
					if (schemeField.type == 11) {
						// Buffers from readBinary are stored as returned; whether they share the
						// protocol's own bytes depends on the transport.
						struct.remark_b = iprot.readBinary();
						struct.setRemark_bIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				
				case 19:
					if (schemeField.type == 8) {
						struct.voice_remark_time = iprot.readI32();
						struct.setVoice_remark_timeIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 20:
					if (schemeField.type == 11) {
						struct.weight = iprot.readString();
						struct.setWeightIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;

				// Unknown ids are consumed with skip so the following fields still parse.
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			// Runs after the struct end has been read.
			struct.validate();
		}

		public void write(TProtocol oprot, BloodPressInfo struct)
				throws TException {
			// Called before any bytes are written.
			struct.validate();

			oprot.writeStructBegin(BloodPressInfo.STRUCT_DESC);
			// Strings and remark_b are written only when non-null, so an absent field leaves no
			// tag on the wire.
			if (struct.time != null) {
				oprot.writeFieldBegin(BloodPressInfo.TIME_FIELD_DESC);
				oprot.writeString(struct.time);
				oprot.writeFieldEnd();
			}
			if (struct.high_press != null) {
				oprot.writeFieldBegin(BloodPressInfo.HIGH_PRESS_FIELD_DESC);
				oprot.writeString(struct.high_press);
				oprot.writeFieldEnd();
			}
			if (struct.low_press != null) {
				oprot.writeFieldBegin(BloodPressInfo.LOW_PRESS_FIELD_DESC);
				oprot.writeString(struct.low_press);
				oprot.writeFieldEnd();
			}
			if (struct.heart_rate != null) {
				oprot.writeFieldBegin(BloodPressInfo.HEART_RATE_FIELD_DESC);
				oprot.writeString(struct.heart_rate);
				oprot.writeFieldEnd();
			}
			if (struct.mood != null) {
				oprot.writeFieldBegin(BloodPressInfo.MOOD_FIELD_DESC);
				oprot.writeString(struct.mood);
				oprot.writeFieldEnd();
			}
			if (struct.remark != null) {
				oprot.writeFieldBegin(BloodPressInfo.REMARK_FIELD_DESC);
				oprot.writeString(struct.remark);
				oprot.writeFieldEnd();
			}
			// All nine primitives are written unconditionally, ignoring their isset bits, so a
			// fresh object still sends level 0, memberId 0 and so on.
			oprot.writeFieldBegin(BloodPressInfo.LEVEL_FIELD_DESC);
			oprot.writeByte(struct.level);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(BloodPressInfo.MEMBER_ID_FIELD_DESC);
			oprot.writeI32(struct.memberId);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(BloodPressInfo.ID_FIELD_DESC);
			oprot.writeI32(struct.id);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(BloodPressInfo.TIME_N_FIELD_DESC);
			oprot.writeI64(struct.time_n);
			oprot.writeFieldEnd();
			if (struct.device_no != null) {
				oprot.writeFieldBegin(BloodPressInfo.DEVICE_NO_FIELD_DESC);
				oprot.writeString(struct.device_no);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldBegin(BloodPressInfo.USER_ID_FIELD_DESC);
			oprot.writeI32(struct.user_id);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(BloodPressInfo.TYPE_FIELD_DESC);
			oprot.writeByte(struct.type);
			oprot.writeFieldEnd();
			if (struct.mc != null) {
				oprot.writeFieldBegin(BloodPressInfo.MC_FIELD_DESC);
				oprot.writeString(struct.mc);
				oprot.writeFieldEnd();
			}
			if (struct.device_model != null) {
				oprot.writeFieldBegin(BloodPressInfo.DEVICE_MODEL_FIELD_DESC);
				oprot.writeString(struct.device_model);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldBegin(BloodPressInfo.DEVICE_ID_FIELD_DESC);
			oprot.writeI32(struct.device_id);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(BloodPressInfo.REMARK_TYPE_FIELD_DESC);
			oprot.writeByte(struct.remark_type);
			oprot.writeFieldEnd();
			if (struct.remark_b != null) {
				oprot.writeFieldBegin(BloodPressInfo.REMARK_B_FIELD_DESC);
				oprot.writeBinary(struct.remark_b);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldBegin(BloodPressInfo.VOICE_REMARK_TIME_FIELD_DESC);
			oprot.writeI32(struct.voice_remark_time);
			oprot.writeFieldEnd();
			
			if (struct.weight != null) {
				oprot.writeFieldBegin(BloodPressInfo.WEIGHT_FIELD_DESC);
				oprot.writeString(struct.weight);
				oprot.writeFieldEnd();
			}
			// The stop marker is what ends the reader's loop.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	// Builds a new tuple codec for each lookup.
	private static class BloodPressInfoTupleSchemeFactory implements
			SchemeFactory {
		public BloodPressInfo.BloodPressInfoTupleScheme getScheme() {
			return new BloodPressInfo.BloodPressInfoTupleScheme();
		}
	}

	// Positional encoding with no field ids: both sides must agree on field order, and the casts
	// fail unless the protocol is a TTupleProtocol.
	private static class BloodPressInfoTupleScheme extends
			TupleScheme<BloodPressInfo> {
		public void write(TProtocol prot, BloodPressInfo struct)
				throws TException {
			// Throws ClassCastException if read or write dispatch reaches this codec with a
			// protocol of another class.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Bit n records presence of field id n+1; for primitives that means the isset bit, so
			// unlike the standard codec an unset primitive is not sent.
			BitSet optionals = new BitSet();
			if (struct.isSetTime())
				optionals.set(0);
			if (struct.isSetHigh_press())
				optionals.set(1);
			if (struct.isSetLow_press())
				optionals.set(2);
			if (struct.isSetHeart_rate())
				optionals.set(3);
			if (struct.isSetMood())
				optionals.set(4);
			if (struct.isSetRemark())
				optionals.set(5);
			if (struct.isSetLevel())
				optionals.set(6);
			if (struct.isSetMemberId())
				optionals.set(7);
			if (struct.isSetId())
				optionals.set(8);
			if (struct.isSetTime_n())
				optionals.set(9);
			if (struct.isSetDevice_no())
				optionals.set(10);
			if (struct.isSetUser_id())
				optionals.set(11);
			if (struct.isSetType())
				optionals.set(12);
			if (struct.isSetMc())
				optionals.set(13);
			if (struct.isSetDevice_model())
				optionals.set(14);
			if (struct.isSetDevice_id())
				optionals.set(15);
			if (struct.isSetRemark_type())
				optionals.set(16);
			if (struct.isSetRemark_b())
				optionals.set(17);
			if (struct.isSetVoice_remark_time())
				optionals.set(18);
			
			if (struct.isSetWeight())
				optionals.set(19);
			
			// Writes exactly 20 bits, one per field. For example, a default-constructed object has
			// all strings except mood set and no primitives or remark_b set, so bits 0 to 3, 5,
			// 10, 13, 14 and 19 are on.
			oprot.writeBitSet(optionals, 20);
			// Values follow in the same order as the mask bits, with absent fields contributing no
			// bytes; reordering these blocks breaks the reader.
			if (struct.isSetTime()) {
				oprot.writeString(struct.time);
			}
			if (struct.isSetHigh_press()) {
				oprot.writeString(struct.high_press);
			}
			if (struct.isSetLow_press()) {
				oprot.writeString(struct.low_press);
			}
			if (struct.isSetHeart_rate()) {
				oprot.writeString(struct.heart_rate);
			}
			if (struct.isSetMood()) {
				oprot.writeString(struct.mood);
			}
			if (struct.isSetRemark()) {
				oprot.writeString(struct.remark);
			}
			if (struct.isSetLevel()) {
				oprot.writeByte(struct.level);
			}
			if (struct.isSetMemberId()) {
				oprot.writeI32(struct.memberId);
			}
			if (struct.isSetId()) {
				oprot.writeI32(struct.id);
			}
			if (struct.isSetTime_n()) {
				oprot.writeI64(struct.time_n);
			}
			if (struct.isSetDevice_no()) {
				oprot.writeString(struct.device_no);
			}
			if (struct.isSetUser_id()) {
				oprot.writeI32(struct.user_id);
			}
			if (struct.isSetType()) {
				oprot.writeByte(struct.type);
			}
			if (struct.isSetMc()) {
				oprot.writeString(struct.mc);
			}
			if (struct.isSetDevice_model()) {
				oprot.writeString(struct.device_model);
			}
			if (struct.isSetDevice_id()) {
				oprot.writeI32(struct.device_id);
			}
			if (struct.isSetRemark_type()) {
				oprot.writeByte(struct.remark_type);
			}
			if (struct.isSetRemark_b()) {
				oprot.writeBinary(struct.remark_b);
			}
			if (struct.isSetVoice_remark_time()) {
				oprot.writeI32(struct.voice_remark_time);
			}
			if (struct.isSetWeight()) {
				oprot.writeString(struct.weight);
			}
		}

		/**
		 * Like the standard read, this fills the object in place, so fields whose bits are off
		 * keep their existing values.
		 */
		public void read(TProtocol prot, BloodPressInfo struct)
				throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Must request the same 20 bits the writer sent, since the mask is read positionally.
			BitSet incoming = iprot.readBitSet(20);
			// Each bit is checked in the writer's order so each value is read from the position
			// the writer put it in.
			if (incoming.get(0)) {
				struct.time = iprot.readString();
				struct.setTimeIsSet(true);
			}
			if (incoming.get(1)) {
				struct.high_press = iprot.readString();
				struct.setHigh_pressIsSet(true);
			}
			if (incoming.get(2)) {
				struct.low_press = iprot.readString();
				struct.setLow_pressIsSet(true);
			}
			if (incoming.get(3)) {
				struct.heart_rate = iprot.readString();
				struct.setHeart_rateIsSet(true);
			}
			if (incoming.get(4)) {
				struct.mood = iprot.readString();
				struct.setMoodIsSet(true);
			}
			if (incoming.get(5)) {
				struct.remark = iprot.readString();
				struct.setRemarkIsSet(true);
			}
			if (incoming.get(6)) {
				struct.level = iprot.readByte();
				struct.setLevelIsSet(true);
			}
			if (incoming.get(7)) {
				struct.memberId = iprot.readI32();
				struct.setMemberIdIsSet(true);
			}
			if (incoming.get(8)) {
				struct.id = iprot.readI32();
				struct.setIdIsSet(true);
			}
			if (incoming.get(9)) {
				struct.time_n = iprot.readI64();
				struct.setTime_nIsSet(true);
			}
			if (incoming.get(10)) {
				struct.device_no = iprot.readString();
				struct.setDevice_noIsSet(true);
			}
			if (incoming.get(11)) {
				struct.user_id = iprot.readI32();
				struct.setUser_idIsSet(true);
			}
			if (incoming.get(12)) {
				struct.type = iprot.readByte();
				struct.setTypeIsSet(true);
			}
			if (incoming.get(13)) {
				struct.mc = iprot.readString();
				struct.setMcIsSet(true);
			}
			if (incoming.get(14)) {
				struct.device_model = iprot.readString();
				struct.setDevice_modelIsSet(true);
			}
			if (incoming.get(15)) {
				struct.device_id = iprot.readI32();
				struct.setDevice_idIsSet(true);
			}
			if (incoming.get(16)) {
				struct.remark_type = iprot.readByte();
				struct.setRemark_typeIsSet(true);
			}
			if (incoming.get(17)) {
				// The value is stored as readBinary returns it; as in the standard read, the
				// string isset calls here have no effect.
				struct.remark_b = iprot.readBinary();
				struct.setRemark_bIsSet(true);
			}
			if (incoming.get(18)) {
				struct.voice_remark_time = iprot.readI32();
				struct.setVoice_remark_timeIsSet(true);
			}
			if (incoming.get(19)) {
				struct.weight = iprot.readString();
				struct.setWeightIsSet(true);
			}
		}
	}
}
