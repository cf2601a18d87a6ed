/*
 * Defines a Thrift struct holding an int, two strings and a list of LogistticsTrack structs, and
 * converts it to and from any TProtocol. The read and write methods look up a scheme in a static
 * map keyed by the protocol's scheme class. The standard scheme writes tagged field headers and
 * skips unknown or mistyped fields when reading. The tuple scheme writes a presence bitset
 * followed by bare values. Presence of goodsid is tracked in a BitSet because an int cannot be
 * null; the other three fields count as set when non-null. Java serialization goes through the
 * compact protocol.
 */
package com.belvetia.bloodpressure.rpc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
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

public class LogistticsData implements TBase<LogistticsData, LogistticsData._Fields>, Serializable, Cloneable {
	private static final TStruct STRUCT_DESC = new TStruct("LogistticsData");

	/**
	 * The type bytes 8, 11 and 15 are Thrift's TType.I32, TType.STRING and TType.LIST codes, which
	 * the standard reader checks before reading each field id.
	 */
	private static final TField GOODSID_FIELD_DESC = new TField("goodsid", (byte)8, (short)1);
	private static final TField EXPRESSNAME_FIELD_DESC = new TField("expressname", (byte)11, (short)2);
	private static final TField ORDERNUM_FIELD_DESC = new TField("ordernum", (byte)11, (short)3);
	private static final TField TRACK_FIELD_DESC = new TField("track", (byte)15, (short)4);

	/**
	 * Maps each scheme class to the factory that read and write use; only StandardScheme and
	 * TupleScheme are registered, so a protocol reporting any other scheme finds no entry.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		schemes.put(StandardScheme.class, new LogistticsDataStandardSchemeFactory());
		schemes.put(TupleScheme.class, new LogistticsDataTupleSchemeFactory());
	}

	/**
	 * goodsid is a primitive, so whether it was assigned is recorded in __isset_bit_vector rather
	 * than by null.
	 */
	public int goodsid;
	public String expressname;
	public String ordernum;
	public List<LogistticsTrack> track;

	/** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
	public enum _Fields implements TFieldIdEnum {
		GOODSID((short)1, "goodsid"),
		EXPRESSNAME((short)2, "expressname"),
		ORDERNUM((short)3, "ordernum"),
		TRACK((short)4, "track");

		/**
		 * Filled once in the static block below from every constant's field name, so findByName
		 * needs no switch.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Find the _Fields constant that matches fieldId, or null if its not found.
		 */
		public static _Fields findByThriftId(int fieldId) {
			// Ids follow the Thrift field ids in the FIELD_DESC constants; an unknown id returns
			// null, which lets the readers skip fields from a newer schema.
			switch(fieldId) {
				case 1: // GOODSID
					return GOODSID;
				case 2: // EXPRESSNAME
					return EXPRESSNAME;
				case 3: // ORDERNUM
					return ORDERNUM;
				case 4: // TRACK
					return TRACK;
				default:
					return null;
			}
		}

		/**
		 * Find the _Fields constant that matches fieldId, throwing an exception
		 * if it is not found.
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			return fields;
		}

		/**
		 * Find the _Fields constant that matches name, or null if its not found.
		 */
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
	private static final int __GOODSID_ISSET_ID = 0;
	/**
	 * One bit is enough: goodsid is the only primitive field, at index __GOODSID_ISSET_ID.
	 */
	private BitSet __isset_bit_vector = new BitSet(1);

	public static final Map<_Fields, FieldMetaData> metaDataMap;
	static {
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
		tmpMap.put(_Fields.GOODSID, new FieldMetaData("goodsid", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.EXPRESSNAME, new FieldMetaData("expressname", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.ORDERNUM, new FieldMetaData("ordernum", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.TRACK, new FieldMetaData("track", TFieldRequirementType.DEFAULT, 
				new ListMetaData(TType.LIST, 
						new StructMetaData(TType.STRUCT, LogistticsTrack.class))));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		// Registers the map globally under this class so Thrift metadata lookups by class can find
		// the field types, including that track holds LogistticsTrack structs.
		FieldMetaData.addStructMetaDataMap(LogistticsData.class, metaDataMap);
	}

	public LogistticsData() {
		// The strings start as empty strings, so they already count as set, while goodsid is 0
		// with its isset bit still clear and track stays null (unset).
		this.goodsid = 0;

		this.expressname = "";

		this.ordernum = "";

	}

	public LogistticsData(
			int goodsid,
			String expressname,
			String ordernum,
			List<LogistticsTrack> track)
	{
		this();
		this.goodsid = goodsid;
		// Unlike the no-argument constructor, this one marks goodsid as set even when the value
		// passed is 0.
		setGoodsidIsSet(true);
		this.expressname = expressname;
		this.ordernum = ordernum;
		this.track = track;
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public LogistticsData(LogistticsData other) {
		// The field initializer has already created an empty BitSet; clearing and OR-ing copies
		// the other object's presence bits without sharing the BitSet instance.
		__isset_bit_vector.clear();
		__isset_bit_vector.or(other.__isset_bit_vector);
		this.goodsid = other.goodsid;
		if (other.isSetExpressname()) {
			// Strings are immutable, so the reference is shared rather than copied.
			this.expressname = other.expressname;
		}
		if (other.isSetOrdernum()) {
			this.ordernum = other.ordernum;
		}
		if (other.isSetTrack()) {
			// A new list is built, with each element passed through LogistticsTrack's copy
			// constructor, so adding to or removing from one object's list does not affect the
			// other.
			List<LogistticsTrack> __this__track = new ArrayList<LogistticsTrack>();
			for (LogistticsTrack other_element : other.track) {
				__this__track.add(new LogistticsTrack(other_element));
			}
			this.track = __this__track;
		}
	}

	public LogistticsData deepCopy() {
		return new LogistticsData(this);
	}

	@Override
	public void clear() {
		// The goodsid bit is cleared along with the value.
		setGoodsidIsSet(false);
		// After clear, unlike after the no-argument constructor, the strings are still set to
		// empty strings but track is null.
		this.goodsid = 0;

		this.expressname = "";

		this.ordernum = "";

		this.track = null;
	}

	public int getGoodsid() {
		return this.goodsid;
	}

	/**
	 * Returns this so setters can be chained, for example new
	 * LogistticsData().setGoodsid(5).setOrdernum("x").
	 */
	public LogistticsData setGoodsid(int goodsid) {
		this.goodsid = goodsid;
		setGoodsidIsSet(true);
		return this;
	}

	public void unsetGoodsid() {
		// Only the presence bit is cleared; the stored int keeps its value, and getGoodsid still
		// returns it.
		__isset_bit_vector.clear(__GOODSID_ISSET_ID);
	}

	/** Returns true if field goodsid is set (has been assigned a value) and false otherwise */
	public boolean isSetGoodsid() {
		return __isset_bit_vector.get(__GOODSID_ISSET_ID);
	}

	public void setGoodsidIsSet(boolean value) {
		__isset_bit_vector.set(__GOODSID_ISSET_ID, value);
	}

	public String getExpressname() {
		return this.expressname;
	}

	public LogistticsData setExpressname(String expressname) {
		this.expressname = expressname;
		return this;
	}

	public void unsetExpressname() {
		this.expressname = null;
	}

	/** Returns true if field expressname is set (has been assigned a value) and false otherwise */
	public boolean isSetExpressname() {
		return this.expressname != null;
	}

	public void setExpressnameIsSet(boolean value) {
		// Passing true does nothing, because a non-null value is what marks the string as set.
		if (!value) {
			this.expressname = null;
		}
	}

	public String getOrdernum() {
		return this.ordernum;
	}

	public LogistticsData setOrdernum(String ordernum) {
		this.ordernum = ordernum;
		return this;
	}

	public void unsetOrdernum() {
		this.ordernum = null;
	}

	/** Returns true if field ordernum is set (has been assigned a value) and false otherwise */
	public boolean isSetOrdernum() {
		return this.ordernum != null;
	}

	public void setOrdernumIsSet(boolean value) {
		if (!value) {
			this.ordernum = null;
		}
	}

	public int getTrackSize() {
		return (this.track == null) ? 0 : this.track.size();
	}

	public Iterator<LogistticsTrack> getTrackIterator() {
		// Returns null, not an empty iterator, when track is unset, so callers must check for
		// null.
		return (this.track == null) ? null : this.track.iterator();
	}

	public void addToTrack(LogistticsTrack elem) {
		// Creates the list on first use, so adding to an unset track makes it set.
		if (this.track == null) {
			this.track = new ArrayList<LogistticsTrack>();
		}
		this.track.add(elem);
	}

	public List<LogistticsTrack> getTrack() {
		return this.track;
	}

	public LogistticsData setTrack(List<LogistticsTrack> track) {
		this.track = track;
		return this;
	}

	public void unsetTrack() {
		this.track = null;
	}

	/** Returns true if field track is set (has been assigned a value) and false otherwise */
	public boolean isSetTrack() {
		return this.track != null;
	}

	public void setTrackIsSet(boolean value) {
		if (!value) {
			this.track = null;
		}
	}

	@SuppressWarnings("unchecked")
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case GOODSID:
			// A null value unsets the field; a non-null value of the wrong type throws
			// ClassCastException from the cast.
			if (value == null) {
				unsetGoodsid();
			} else {
				// The Integer is unboxed, and setGoodsid also turns on the presence bit.
				setGoodsid((Integer)value);
			}
			break;

		case EXPRESSNAME:
			if (value == null) {
				unsetExpressname();
			} else {
				setExpressname((String)value);
			}
			break;

		case ORDERNUM:
			if (value == null) {
				unsetOrdernum();
			} else {
				setOrdernum((String)value);
			}
			break;

		case TRACK:
			if (value == null) {
				unsetTrack();
			} else {
				setTrack((List<LogistticsTrack>)value);
			}
			break;

		}
	}

	public Object getFieldValue(_Fields field) {
		switch (field) {
		case GOODSID:
			// Returns the boxed int whether or not goodsid is marked set, so an unset field yields
			// its stored value, often 0.
			return Integer.valueOf(getGoodsid());

		case EXPRESSNAME:
			return getExpressname();

		case ORDERNUM:
			return getOrdernum();

		case TRACK:
			return getTrack();

		}
		throw new IllegalStateException();
	}

	/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
	public boolean isSet(_Fields field) {
		// A null field is rejected here before the switch, which would otherwise throw a
		// NullPointerException.
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case GOODSID:
			return isSetGoodsid();
		case EXPRESSNAME:
			return isSetExpressname();
		case ORDERNUM:
			return isSetOrdernum();
		case TRACK:
			return isSetTrack();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof LogistticsData)
			return this.equals((LogistticsData)that);
		return false;
	}

	public boolean equals(LogistticsData that) {
		if (that == null)
			return false;

		// goodsid is always treated as present, so equality compares the value and ignores the
		// isset bit: an unset 0 equals a set 0.
		boolean this_present_goodsid = true;
		boolean that_present_goodsid = true;
		if (this_present_goodsid || that_present_goodsid) {
			if (!(this_present_goodsid && that_present_goodsid))
				return false;
			if (this.goodsid != that.goodsid)
				return false;
		}

		// For the other fields both sides must agree on presence; for example a null expressname
		// and an empty one are unequal, while two nulls are equal.
		boolean this_present_expressname = true && this.isSetExpressname();
		boolean that_present_expressname = true && that.isSetExpressname();
		if (this_present_expressname || that_present_expressname) {
			if (!(this_present_expressname && that_present_expressname))
				return false;
			if (!this.expressname.equals(that.expressname))
				return false;
		}

		boolean this_present_ordernum = true && this.isSetOrdernum();
		boolean that_present_ordernum = true && that.isSetOrdernum();
		if (this_present_ordernum || that_present_ordernum) {
			if (!(this_present_ordernum && that_present_ordernum))
				return false;
			if (!this.ordernum.equals(that.ordernum))
				return false;
		}

		boolean this_present_track = true && this.isSetTrack();
		boolean that_present_track = true && that.isSetTrack();
		if (this_present_track || that_present_track) {
			if (!(this_present_track && that_present_track))
				return false;
			// List equality compares elements in order using LogistticsTrack.equals.
			if (!this.track.equals(that.track))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public int compareTo(LogistticsData other) {
		// Objects of different classes are ordered by class name so the comparison is still total.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;
		LogistticsData typedOther = (LogistticsData)other;

		// Fields are compared in id order; for each one, an unset field sorts before a set one
		// because Boolean false compares below true, and only when both are set are the values
		// compared.
		lastComparison = Boolean.valueOf(isSetGoodsid()).compareTo(typedOther.isSetGoodsid());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetGoodsid()) {
			lastComparison = TBaseHelper.compareTo(this.goodsid, typedOther.goodsid);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetExpressname()).compareTo(typedOther.isSetExpressname());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetExpressname()) {
			lastComparison = TBaseHelper.compareTo(this.expressname, typedOther.expressname);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetOrdernum()).compareTo(typedOther.isSetOrdernum());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetOrdernum()) {
			lastComparison = TBaseHelper.compareTo(this.ordernum, typedOther.ordernum);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTrack()).compareTo(typedOther.isSetTrack());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTrack()) {
			// TBaseHelper compares the lists element by element, so the first differing track
			// entry decides the order.
			lastComparison = TBaseHelper.compareTo(this.track, typedOther.track);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	public void read(TProtocol iprot) throws TException {
		// The protocol's scheme class selects the standard or tuple scheme, and a new scheme
		// object is obtained on each call.
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("LogistticsData(");
		boolean first = true;

		// goodsid is printed even when unset, so the text does not show whether the bit is set.
		sb.append("goodsid:");
		sb.append(this.goodsid);
		first = false;
		if (!first) sb.append(", ");
		sb.append("expressname:");
		if (this.expressname == null) {
			sb.append("null");
		} else {
			sb.append(this.expressname);
		}
		first = false;
		if (!first) sb.append(", ");
		sb.append("ordernum:");
		if (this.ordernum == null) {
			sb.append("null");
		} else {
			sb.append(this.ordernum);
		}
		first = false;
		if (!first) sb.append(", ");
		sb.append("track:");
		if (this.track == null) {
			sb.append("null");
		} else {
			sb.append(this.track);
		}
		first = false;
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Performs no checks, so both schemes read and write any combination of present and missing
	 * fields.
	 */
	public void validate() throws TException {
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			// The compact protocol writes straight into the object stream, and a TException is
			// rethrown as IOException because writeObject may only throw the latter.
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			// java serialization doesn't call the default constructor, so the isset bits must be created here.
			__isset_bit_vector = new BitSet(1);
			// Reads with the same compact protocol used in writeObject; fields absent from the
			// stream keep their Java defaults, so strings may stay null here.
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	private static class LogistticsDataStandardSchemeFactory implements SchemeFactory {
		public LogistticsDataStandardScheme getScheme() {
			return new LogistticsDataStandardScheme();
		}
	}

	private static class LogistticsDataStandardScheme extends StandardScheme<LogistticsData> {

		public void read(TProtocol iprot, LogistticsData struct) throws TException {
			TField schemeField;
			iprot.readStructBegin();
			while (true)
			{
				// Reads field headers until a STOP marker; each header carries the field id and
				// wire type, so the order of fields in the stream does not matter.
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) { 
					break;
				}
				switch (schemeField.id) {
				case 1: // GOODSID
					// A field whose wire type differs from the expected one is skipped instead of
					// misread, leaving the struct's current value in place.
					if (schemeField.type == TType.I32) {
						struct.goodsid = iprot.readI32();
						struct.setGoodsidIsSet(true);
					} else { 
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2: // EXPRESSNAME
					if (schemeField.type == TType.STRING) {
						struct.expressname = iprot.readString();
						struct.setExpressnameIsSet(true);
					} else { 
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3: // ORDERNUM
					if (schemeField.type == TType.STRING) {
						struct.ordernum = iprot.readString();
						struct.setOrdernumIsSet(true);
					} else { 
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 4: // TRACK
					if (schemeField.type == TType.LIST) {
						{
							// The list header supplies the element count, which is also used to
							// size the ArrayList up front; each element then reads itself from the
							// same protocol.
							TList _list0 = iprot.readListBegin();
							struct.track = new ArrayList<LogistticsTrack>(_list0.size);
							for (int _i1 = 0; _i1 < _list0.size; ++_i1)
							{
								LogistticsTrack _elem2;
								_elem2 = new LogistticsTrack();
								_elem2.read(iprot);
								struct.track.add(_elem2);
							}
							iprot.readListEnd();
						}
						struct.setTrackIsSet(true);
					} else { 
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				default:
					// Unknown field ids are skipped whole, so data written with extra fields can
					// still be read.
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			// Fields missing from the input keep whatever this object held before, such as the
			// empty strings set by the no-argument constructor.
			struct.validate();
		}

		public void write(TProtocol oprot, LogistticsData struct) throws TException {
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			// goodsid is written unconditionally, even when its isset bit is clear, while the
			// three reference fields are written only when non-null.
			oprot.writeFieldBegin(GOODSID_FIELD_DESC);
			oprot.writeI32(struct.goodsid);
			oprot.writeFieldEnd();
			if (struct.expressname != null) {
				oprot.writeFieldBegin(EXPRESSNAME_FIELD_DESC);
				oprot.writeString(struct.expressname);
				oprot.writeFieldEnd();
			}
			if (struct.ordernum != null) {
				oprot.writeFieldBegin(ORDERNUM_FIELD_DESC);
				oprot.writeString(struct.ordernum);
				oprot.writeFieldEnd();
			}
			if (struct.track != null) {
				oprot.writeFieldBegin(TRACK_FIELD_DESC);
				{
					// The list header records the element type as STRUCT and the element count
					// before each LogistticsTrack writes itself.
					oprot.writeListBegin(new TList(TType.STRUCT, struct.track.size()));
					for (LogistticsTrack _iter3 : struct.track)
					{
						_iter3.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			// The STOP marker ends the field sequence that the reader loops over.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	private static class LogistticsDataTupleSchemeFactory implements SchemeFactory {
		public LogistticsDataTupleScheme getScheme() {
			return new LogistticsDataTupleScheme();
		}
	}

	private static class LogistticsDataTupleScheme extends TupleScheme<LogistticsData> {

		@Override
		public void write(TProtocol prot, LogistticsData struct) throws TException {
			// The cast holds because this scheme is only selected when the protocol reports
			// TupleScheme as its scheme.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Bits 0 to 3 mark goodsid, expressname, ordernum and track in id order; for example
			// only goodsid and track set gives bits 0 and 3.
			BitSet optionals = new BitSet();
			if (struct.isSetGoodsid()) {
				optionals.set(0);
			}
			if (struct.isSetExpressname()) {
				optionals.set(1);
			}
			if (struct.isSetOrdernum()) {
				optionals.set(2);
			}
			if (struct.isSetTrack()) {
				optionals.set(3);
			}
			// Exactly four bits are written, and the reader must ask for the same count to decode
			// them.
			oprot.writeBitSet(optionals, 4);
			// Values follow with no field headers, in the same order as the bits, so writer and
			// reader must agree on that order; here goodsid is sent only when its bit is set.
			if (struct.isSetGoodsid()) {
				oprot.writeI32(struct.goodsid);
			}
			if (struct.isSetExpressname()) {
				oprot.writeString(struct.expressname);
			}
			if (struct.isSetOrdernum()) {
				oprot.writeString(struct.ordernum);
			}
			if (struct.isSetTrack()) {
				{
					// Only the element count is written, with no element type, since both sides
					// know the elements are LogistticsTrack.
					oprot.writeI32(struct.track.size());
					for (LogistticsTrack _iter4 : struct.track)
					{
						_iter4.write(oprot);
					}
				}
			}
		}

		@Override
		public void read(TProtocol prot, LogistticsData struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Any field whose bit is clear is left as it was in the struct before reading.
			BitSet incoming = iprot.readBitSet(4);
			if (incoming.get(0)) {
				struct.goodsid = iprot.readI32();
				struct.setGoodsidIsSet(true);
			}
			if (incoming.get(1)) {
				struct.expressname = iprot.readString();
				struct.setExpressnameIsSet(true);
			}
			if (incoming.get(2)) {
				struct.ordernum = iprot.readString();
				struct.setOrdernumIsSet(true);
			}
			if (incoming.get(3)) {
				{
					// The count is read as a plain i32 and wrapped in a TList only to reuse its
					// size when building the list.
					TList _list5 = new TList(TType.STRUCT, iprot.readI32());
					struct.track = new ArrayList<LogistticsTrack>(_list5.size);
					for (int _i6 = 0; _i6 < _list5.size; ++_i6)
					{
						LogistticsTrack _elem7;
						_elem7 = new LogistticsTrack();
						_elem7.read(iprot);
						struct.track.add(_elem7);
					}
				}
				struct.setTrackIsSet(true);
			}
		}
	}

}
