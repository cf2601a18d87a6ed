/*
 * Holds two optional string fields, image_big and image_small, as a Thrift struct that can be read
 * and written in two encodings: the standard encoding, where each field carries its id, and the
 * compact tuple encoding. read and write look up the scheme factory that the static block
 * registers for the protocol's scheme, so that block must run before any encoding. A field counts
 * as set exactly when it is non-null, and equality, ordering, copying and both encodings rely on
 * that null test. Java serialization goes through the same write and read path using the compact
 * protocol.
 */
package com.belvetia.bloodpressure.rpc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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

public class QuestionImage implements
		TBase<QuestionImage, QuestionImage._Fields>, Serializable, Cloneable {
	private static final TStruct STRUCT_DESC = new TStruct("QuestionImage");

	/**
	 * Type code 11 is Thrift's string type; the ids 1 and 2 are the tags the standard scheme
	 * writes and matches on read, so data written under other ids would be skipped when read.
	 */
	private static final TField IMAGE_BIG_FIELD_DESC = new TField("image_big",
			(byte) 11, (short) 1);
	private static final TField IMAGE_SMALL_FIELD_DESC = new TField(
			"image_small", (byte) 11, (short) 2);

	/**
	 * Keyed by scheme class, using the protocol's getScheme() result; a protocol whose scheme is
	 * not registered here gets null back, and the chained getScheme() call throws
	 * NullPointerException.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
	public String image_big;
	public String image_small;
	public static final Map<_Fields, FieldMetaData> metaDataMap;

	public QuestionImage() {
	}

	public QuestionImage(String image_big, String image_small) {
		this();
		this.image_big = image_big;
		this.image_small = image_small;
	}

	/**
	 * Used by deepCopy; copies only set fields, so unset ones stay null, and the String references
	 * are shared rather than duplicated.
	 */
	public QuestionImage(QuestionImage other) {
		if (other.isSetImage_big())
			this.image_big = other.image_big;
		if (other.isSetImage_small())
			this.image_small = other.image_small;
	}

	public QuestionImage deepCopy() {
		return new QuestionImage(this);
	}

	public void clear() {
		this.image_big = null;
		this.image_small = null;
	}

	public String getImage_big() {
		return this.image_big;
	}

	public QuestionImage setImage_big(String image_big) {
		this.image_big = image_big;
		return this;
	}

	public void unsetImage_big() {
		this.image_big = null;
	}

	public boolean isSetImage_big() {
		return this.image_big != null;
	}

	/**
	 * Passing true does nothing because presence is the non-null value itself; both readers call
	 * it with true right after assigning the string.
	 */
	public void setImage_bigIsSet(boolean value) {
		if (!value)
			this.image_big = null;
	}

	public String getImage_small() {
		return this.image_small;
	}

	public QuestionImage setImage_small(String image_small) {
		this.image_small = image_small;
		return this;
	}

	public void unsetImage_small() {
		this.image_small = null;
	}

	public boolean isSetImage_small() {
		return this.image_small != null;
	}

	public void setImage_smallIsSet(boolean value) {
		if (!value)
			this.image_small = null;
	}

	/**
	 * A null value unsets the field; a non-null value is cast to String, so any other type throws
	 * ClassCastException, and a null field throws NullPointerException from the enum switch.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case IMAGE_BIG:
			if (value == null)
				unsetImage_big();
			else
				setImage_big((String) value);
			break;
		case IMAGE_SMALL:
			if (value == null)
				unsetImage_small();
			else
				setImage_small((String) value);
			break;
		}
	}

	/**
	 * An unset field returns null, as its getter does; with both constants handled, the throw is
	 * reached only for a constant that has no case.
	 */
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case IMAGE_BIG:
			return getImage_big();
		case IMAGE_SMALL:
			return getImage_small();
		}
		throw new IllegalStateException();
	}

	public boolean isSet(_Fields field) {
		if (field == null)
			throw new IllegalArgumentException();
		switch (field) {
		case IMAGE_BIG:
			return isSetImage_big();
		case IMAGE_SMALL:
			return isSetImage_small();
		}
		throw new IllegalStateException();
	}

	public boolean equals(Object that) {
		if ((that == null) || (!(that instanceof QuestionImage)))
			return false;
		return equals((QuestionImage) that);
	}

	/**
	 * Fields match when both are unset, or both are set with equal strings; e.g. ("a", null)
	 * equals ("a", null) but not ("a", "b").
	 */
	public boolean equals(QuestionImage that) {
		if (that == null)
			return false;

		boolean this_present_image_big = isSetImage_big();
		boolean that_present_image_big = that.isSetImage_big();
		if ((this_present_image_big) || (that_present_image_big)) {
			if ((!this_present_image_big) || (!that_present_image_big))
				return false;
			if (!this.image_big.equals(that.image_big))
				return false;
		}

		boolean this_present_image_small = isSetImage_small();
		boolean that_present_image_small = that.isSetImage_small();
		if ((this_present_image_small) || (that_present_image_small)) {
			if ((!this_present_image_small) || (!that_present_image_small))
				return false;
			if (!this.image_small.equals(that.image_small))
				return false;
		}

		return true;
	}

	public int hashCode() {
		return 0;
	}

	/**
	 * Orders by class name when classes differ, then field by field: unset sorts before set (false
	 * before true), and two set values compare as strings. E.g. (null, "x") sorts before ("a",
	 * null) because image_big is compared first. A null other throws NullPointerException.
	 */
	public int compareTo(QuestionImage other) {
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;
		QuestionImage typedOther = other;

		lastComparison = Boolean.valueOf(isSetImage_big()).compareTo(
				Boolean.valueOf(typedOther.isSetImage_big()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetImage_big()) {
			lastComparison = TBaseHelper.compareTo(this.image_big,
					typedOther.image_big);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetImage_small()).compareTo(
				Boolean.valueOf(typedOther.isSetImage_small()));
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetImage_small()) {
			lastComparison = TBaseHelper.compareTo(this.image_small,
					typedOther.image_small);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	public QuestionImage._Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	/**
	 * The factory builds a new scheme object on every call; read and write share this lookup.
	 */
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	/**
	 * Unset fields print as null, e.g. QuestionImage(image_big:a, image_small:null).
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("QuestionImage(");
		boolean first = true;

		sb.append("image_big:");
		if (this.image_big == null)
			sb.append("null");
		else
			sb.append(this.image_big);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("image_small:");
		if (this.image_small == null)
			sb.append("null");
		else
			sb.append(this.image_small);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Checks nothing; only the standard scheme calls it, after reading and before writing, so a
	 * check added here would not run for the tuple scheme.
	 */
	public void validate() throws TException {
	}

	/**
	 * Writes the struct in Thrift compact encoding straight onto the object stream, wrapping
	 * TException in IOException because that is all writeObject may throw.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	/**
	 * Fills the fields from the compact encoding written by writeObject; no constructor runs, so
	 * both fields start null and stay null if absent from the stream.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	static {
		// Both entries are needed for read and write to work with standard and tuple protocols.
		schemes.put(StandardScheme.class, new QuestionImageStandardSchemeFactory());
		schemes.put(TupleScheme.class, new QuestionImageTupleSchemeFactory());

		// Marks each value as a Thrift string; the map is made unmodifiable and registered with
		// FieldMetaData, where Thrift's metadata lookup for this class finds it.
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
		tmpMap.put(_Fields.IMAGE_BIG, new FieldMetaData("image_big",
				(byte) 3, new FieldValueMetaData((byte) 11)));

		tmpMap.put(_Fields.IMAGE_SMALL, new FieldMetaData("image_small",
				(byte) 3, new FieldValueMetaData((byte) 11)));

		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(QuestionImage.class, metaDataMap);
	}

	/**
	 * Maps Thrift field ids and names to constants; findByThriftId returns null for an unknown id,
	 * which findByThriftIdOrThrow turns into IllegalArgumentException.
	 */
	public static enum _Fields implements TFieldIdEnum {

		IMAGE_BIG((short) 1, "image_big"), IMAGE_SMALL((short) 2, "image_small");

		private static final Map<String, _Fields> byName = new HashMap();
		private final short _thriftId;
		private final String _fieldName;

		static {
			// Filled once when the enum loads, so findByName is one map lookup and returns null
			// for an unknown name.
			for (_Fields field : EnumSet.allOf(_Fields.class))
				byName.put(field.getFieldName(), field);
		}

		public static _Fields findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1:
				return IMAGE_BIG;
			case 2:
				return IMAGE_SMALL;
			}
			return null;
		}

		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) {
				throw new IllegalArgumentException("Field " + fieldId
						+ " doesn't exist!");
			}
			return fields;
		}

		public static _Fields findByName(String name) {
			return (_Fields) byName.get(name);
		}

		private _Fields(short thriftId, String fieldName) {
			this._thriftId = thriftId;
			this._fieldName = fieldName;
		}

		public short getThriftFieldId() {
			return this._thriftId;
		}

		public String getFieldName() {
			return this._fieldName;
		}
	}

	/**
	 * The tuple encoding carries no field ids: a 2-bit presence mask comes first, then only the
	 * set strings in fixed order, so writer and reader must agree on field order and count. E.g.
	 * with only image_small set, bit 1 alone is written, followed by one string.
	 */
	private static class QuestionImageTupleScheme extends
			TupleScheme<QuestionImage> {
		public void write(TProtocol prot, QuestionImage struct)
				throws TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			BitSet optionals = new BitSet();
			if (struct.isSetImage_big()) {
				optionals.set(0);
			}
			if (struct.isSetImage_small()) {
				optionals.set(1);
			}
			oprot.writeBitSet(optionals, 2);
			if (struct.isSetImage_big()) {
				oprot.writeString(struct.image_big);
			}
			if (struct.isSetImage_small()) {
				oprot.writeString(struct.image_small);
			}
		}

		public void read(TProtocol prot, QuestionImage struct)
				throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Bit 0 is image_big and bit 1 image_small, the same order the writer uses; strings
			// are read only for set bits.
			BitSet incoming = iprot.readBitSet(2);
			if (incoming.get(0)) {
				struct.image_big = iprot.readString();
				struct.setImage_bigIsSet(true);
			}
			if (incoming.get(1)) {
				struct.image_small = iprot.readString();
				struct.setImage_smallIsSet(true);
			}
		}
	}

	private static class QuestionImageTupleSchemeFactory implements
			SchemeFactory {
		private QuestionImageTupleSchemeFactory() {
		}

		public QuestionImage.QuestionImageTupleScheme getScheme() {
			return new QuestionImage.QuestionImageTupleScheme();
		}
	}

	private static class QuestionImageStandardScheme extends
			StandardScheme<QuestionImage> {
		/**
		 * Reads fields in any order until the stop marker, type 0; a known id with the wrong type,
		 * or an unknown id, is skipped, so input with extra fields still reads.
		 */
		public void read(TProtocol iprot, QuestionImage struct)
				throws TException {
			iprot.readStructBegin();
			while (true) {
				TField schemeField = iprot.readFieldBegin();
				if (schemeField.type == 0) {
					break;
				}
				switch (schemeField.id) {
				case 1:
					if (schemeField.type == 11) {
						struct.image_big = iprot.readString();
						struct.setImage_bigIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}

					break;
				case 2:
					if (schemeField.type == 11) {
						struct.image_small = iprot.readString();
						struct.setImage_smallIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}

					break;
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}

				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			struct.validate();
		}

		/**
		 * Writes only non-null fields, each tagged with its id, then the stop marker that ends the
		 * reader's loop.
		 */
		public void write(TProtocol oprot, QuestionImage struct)
				throws TException {
			struct.validate();

			oprot.writeStructBegin(QuestionImage.STRUCT_DESC);
			if (struct.image_big != null) {
				oprot.writeFieldBegin(QuestionImage.IMAGE_BIG_FIELD_DESC);
				oprot.writeString(struct.image_big);

				oprot.writeFieldEnd();
			}
			if (struct.image_small != null) {
				oprot.writeFieldBegin(QuestionImage.IMAGE_SMALL_FIELD_DESC);
				oprot.writeString(struct.image_small);

				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	private static class QuestionImageStandardSchemeFactory implements
			SchemeFactory {
		private QuestionImageStandardSchemeFactory() {
		}

		public QuestionImage.QuestionImageStandardScheme getScheme() {
			return new QuestionImage.QuestionImageStandardScheme();
		}
	}
}
