/*
 * Holds one user's profile record as a Thrift struct and converts it between Java objects and
 * Thrift protocols. Seventeen fields, each with a fixed numeric id, are read and written by one of
 * two schemes: a tagged standard scheme or a compact tuple scheme, chosen from the static schemes
 * map by the scheme class the protocol reports. Presence is tracked in two ways: string fields
 * count as set when non-null, and the six primitive fields use positions in a shared BitSet.
 * Copying, equality, ordering, toString and both schemes all rely on these presence checks, so
 * changing how a field is marked set changes every one of them.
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
import java.util.Iterator;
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

public class UserInfo implements TBase<UserInfo, UserInfo._Fields>, Serializable, Cloneable {
   /**
    * The struct and field descriptors are written by the standard scheme's write. Each pairs a
    * wire name with a type code and the field id that the read switch matches on, so ids 1 to 17
    * must stay in step with _Fields and with both read paths.
    */
   private static final TStruct STRUCT_DESC = new TStruct("UserInfo");
   private static final TField EMAIL_FIELD_DESC = new TField("email", (byte)11, (short)1);
   private static final TField PET_NAME_FIELD_DESC = new TField("pet_name", (byte)11, (short)2);
   private static final TField HEAD_PORTRAIT_FIELD_DESC = new TField("head_portrait", (byte)11, (short)3);
   private static final TField SEX_FIELD_DESC = new TField("sex", (byte)11, (short)4);
   private static final TField AGE_FIELD_DESC = new TField("age", (byte)11, (short)5);
   private static final TField HEIGHT_FIELD_DESC = new TField("height", (byte)11, (short)6);
   private static final TField WEIGHT_FIELD_DESC = new TField("weight", (byte)11, (short)7);
   private static final TField JOB_FIELD_DESC = new TField("job", (byte)11, (short)8);
   private static final TField HISTORY_FIELD_DESC = new TField("history", (byte)11, (short)9);
   /**
    * Type codes here match the calls used for each field in both schemes: 11 goes with
    * readString/writeString, 8 with the I32 calls, 10 with the I64 calls and 3 with a single byte.
    */
   private static final TField JIFEN_FIELD_DESC = new TField("jifen", (byte)8, (short)10);
   private static final TField BORN_TIME_FIELD_DESC = new TField("born_time", (byte)10, (short)11);
   private static final TField USER_ID_FIELD_DESC = new TField("user_id", (byte)8, (short)12);
   private static final TField AUTO_MEASURE_FIELD_DESC = new TField("autoMeasure", (byte)8, (short)13);
   private static final TField IS_SERVER_ON_FIELD_DESC = new TField("isServerOn", (byte)3, (short)14);
   private static final TField DEVICE_ID_FIELD_DESC = new TField("device_id", (byte)8, (short)15);
   private static final TField PHONE_NUMBER_FIELD_DESC = new TField("phone_number", (byte)11, (short)16);
   private static final TField INVITE_CODE_FIELD_DESC = new TField("invite_code", (byte)11, (short)17);
   /**
    * These are the positions in __isset_bit_vector for the primitive fields, which can't use null
    * to mean unset. The accessors below pass the positions as literals 0 to 5, so renumbering
    * these constants alone changes no behaviour.
    */
   private static final int __JIFEN_ISSET_ID = 0;
   private static final int __BORN_TIME_ISSET_ID = 1;
   private static final int __USER_ID_ISSET_ID = 2;
   private static final int __AUTOMEASURE_ISSET_ID = 3;
   private static final int __ISSERVERON_ISSET_ID = 4;
   private static final int __DEVICE_ID_ISSET_ID = 5;
   /**
    * Holds the presence bits for the six primitives, sized to match positions 0 to 5. The copy
    * constructor copies it wholesale, clear() empties it, and readObject recreates it after
    * deserialization.
    */
   private BitSet __isset_bit_vector;
   /**
    * Lists the twelve fields whose metadata carries requirement code 2. The five fields left out
    * (user_id, isServerOn, device_id, phone_number, invite_code) are the ones tagged 3 in
    * metaDataMap.
    */
   private _Fields[] optionals;
   /**
    * Maps a scheme class (StandardScheme or TupleScheme) to the factory that builds the matching
    * scheme for this struct. read and write look it up with the protocol's getScheme() result, and
    * the entries come from the static block.
    */
   private static final Map schemes = new HashMap();
   /**
    * Public fields can be assigned directly, bypassing the setters. For strings this still updates
    * presence correctly, because a string counts as set exactly when it is non-null.
    */
   public String email;
   public String pet_name;
   public String head_portrait;
   public String sex;
   public String age;
   public String height;
   public String weight;
   public String job;
   public String history;
   /**
    * For jifen, born_time and autoMeasure the standard scheme writes the value only when its bit
    * is set, and the tuple scheme checks all six bits. Assigning these fields directly without a
    * setter can therefore leave the new value off the wire.
    */
   public int jifen;
   public long born_time;
   public int user_id;
   public int autoMeasure;
   public byte isServerOn;
   public int device_id;
   public String phone_number;
   public String invite_code;
   /**
    * Read-only map from each field to its wire name, requirement code and value type code. It is
    * built in the static block and registered with FieldMetaData, where code can look up this
    * struct's layout reflectively.
    */
   public static final Map<_Fields, FieldMetaData> metaDataMap;

   /**
    * Every string field starts as the empty string, so all nine optional and both required strings
    * already count as set. Every primitive starts at zero with its bit clear, so each one counts
    * as unset.
    */
   public UserInfo() {
      this.__isset_bit_vector = new BitSet(6);
      // Each instance gets its own array; its contents match the fields marked 2 in metaDataMap.
      this.optionals = new _Fields[]{UserInfo._Fields.EMAIL, UserInfo._Fields.PET_NAME, UserInfo._Fields.HEAD_PORTRAIT, UserInfo._Fields.SEX, UserInfo._Fields.AGE, UserInfo._Fields.HEIGHT, UserInfo._Fields.WEIGHT, UserInfo._Fields.JOB, UserInfo._Fields.HISTORY, UserInfo._Fields.JIFEN, UserInfo._Fields.BORN_TIME, UserInfo._Fields.AUTO_MEASURE};
      this.email = "";
      this.pet_name = "";
      this.head_portrait = "";
      this.sex = "";
      this.age = "";
      this.height = "";
      this.weight = "";
      this.job = "";
      this.history = "";
      this.jifen = 0;
      this.born_time = 0L;
      this.user_id = 0;
      this.autoMeasure = 0;
      this.isServerOn = 0;
      this.device_id = 0;
      this.phone_number = "";
      this.invite_code = "";
   }

   /**
    * Builds a record from the five fields the metadata marks with code 3. Calling this() first
    * gives the optional strings their empty defaults.
    */
   public UserInfo(int user_id, byte isServerOn, int device_id, String phone_number, String invite_code) {
      this();
      this.user_id = user_id;
      // The three primitives need their bits set explicitly, or the tuple scheme, compareTo and
      // isSet would treat them as absent despite the assigned values.
      this.setUser_idIsSet(true);
      this.isServerOn = isServerOn;
      this.setIsServerOnIsSet(true);
      this.device_id = device_id;
      this.setDevice_idIsSet(true);
      // No presence call is needed for the two strings: non-null means set. Passing null leaves
      // them unset, and the standard scheme then omits them.
      this.phone_number = phone_number;
      this.invite_code = invite_code;
   }

   /**
    * Copy constructor. It reproduces the source's presence state first, then copies values.
    */
   public UserInfo(UserInfo other) {
      this.__isset_bit_vector = new BitSet(6);
      this.optionals = new _Fields[]{UserInfo._Fields.EMAIL, UserInfo._Fields.PET_NAME, UserInfo._Fields.HEAD_PORTRAIT, UserInfo._Fields.SEX, UserInfo._Fields.AGE, UserInfo._Fields.HEIGHT, UserInfo._Fields.WEIGHT, UserInfo._Fields.JOB, UserInfo._Fields.HISTORY, UserInfo._Fields.JIFEN, UserInfo._Fields.BORN_TIME, UserInfo._Fields.AUTO_MEASURE};
      // Clearing then OR-ing copies all six primitive bits in one step. The result equals other's
      // bit vector exactly.
      this.__isset_bit_vector.clear();
      this.__isset_bit_vector.or(other.__isset_bit_vector);
      // A string is copied only when set. Because this constructor doesn't run the empty-string
      // defaults, an unset (null) string in other stays null here. String references are shared,
      // which is enough because String is immutable.
      if (other.isSetEmail()) {
         this.email = other.email;
      }

      if (other.isSetPet_name()) {
         this.pet_name = other.pet_name;
      }

      if (other.isSetHead_portrait()) {
         this.head_portrait = other.head_portrait;
      }

      if (other.isSetSex()) {
         this.sex = other.sex;
      }

      if (other.isSetAge()) {
         this.age = other.age;
      }

      if (other.isSetHeight()) {
         this.height = other.height;
      }

      if (other.isSetWeight()) {
         this.weight = other.weight;
      }

      if (other.isSetJob()) {
         this.job = other.job;
      }

      if (other.isSetHistory()) {
         this.history = other.history;
      }

      // Primitives are copied without checks. Whether they count as set was already decided by the
      // bits OR-ed in above.
      this.jifen = other.jifen;
      this.born_time = other.born_time;
      this.user_id = other.user_id;
      this.autoMeasure = other.autoMeasure;
      this.isServerOn = other.isServerOn;
      this.device_id = other.device_id;
      // The required strings follow the same null-based rule as the optional ones, so a null
      // phone_number in other stays null in the copy.
      if (other.isSetPhone_number()) {
         this.phone_number = other.phone_number;
      }

      if (other.isSetInvite_code()) {
         this.invite_code = other.invite_code;
      }

   }

   /**
    * Returns a separate UserInfo built by the copy constructor. Later setter calls on either
    * object don't reach the other, although both share the same immutable String values.
    */
   public UserInfo deepCopy() {
      return new UserInfo(this);
   }

   /**
    * Restores the state left by the no-argument constructor. Strings go back to empty and so still
    * count as set; primitives go back to zero with all presence bits cleared.
    */
   public void clear() {
      this.__isset_bit_vector.clear();
      this.email = "";
      this.pet_name = "";
      this.head_portrait = "";
      this.sex = "";
      this.age = "";
      this.height = "";
      this.weight = "";
      this.job = "";
      this.history = "";
      this.jifen = 0;
      this.born_time = 0L;
      this.user_id = 0;
      this.autoMeasure = 0;
      this.isServerOn = 0;
      this.device_id = 0;
      this.phone_number = "";
      this.invite_code = "";
   }

   public String getEmail() {
      return this.email;
   }

   /**
    * A fluent setter that returns this for chaining. Passing null has the same effect as
    * unsetEmail, because a string's presence depends only on whether it is null.
    */
   public UserInfo setEmail(String email) {
      this.email = email;
      return this;
   }

   /**
    * Unsetting a string field means nulling it. Afterwards the standard scheme omits it, and
    * equals and compareTo treat it as absent.
    */
   public void unsetEmail() {
      this.email = null;
   }

   public boolean isSetEmail() {
      return this.email != null;
   }

   /**
    * Passing true changes nothing, since a string becomes set only when a non-null value is
    * assigned; false nulls the field. The read schemes call this with true right after they assign
    * a value read from the wire.
    */
   public void setEmailIsSet(boolean value) {
      if (!value) {
         this.email = null;
      }

   }

   public String getPet_name() {
      return this.pet_name;
   }

   public UserInfo setPet_name(String pet_name) {
      this.pet_name = pet_name;
      return this;
   }

   public void unsetPet_name() {
      this.pet_name = null;
   }

   public boolean isSetPet_name() {
      return this.pet_name != null;
   }

   public void setPet_nameIsSet(boolean value) {
      if (!value) {
         this.pet_name = null;
      }

   }

   public String getHead_portrait() {
      return this.head_portrait;
   }

   public UserInfo setHead_portrait(String head_portrait) {
      this.head_portrait = head_portrait;
      return this;
   }

   public void unsetHead_portrait() {
      this.head_portrait = null;
   }

   public boolean isSetHead_portrait() {
      return this.head_portrait != null;
   }

   public void setHead_portraitIsSet(boolean value) {
      if (!value) {
         this.head_portrait = null;
      }

   }

   public String getSex() {
      return this.sex;
   }

   public UserInfo setSex(String sex) {
      this.sex = sex;
      return this;
   }

   public void unsetSex() {
      this.sex = null;
   }

   public boolean isSetSex() {
      return this.sex != null;
   }

   public void setSexIsSet(boolean value) {
      if (!value) {
         this.sex = null;
      }

   }

   public String getAge() {
      return this.age;
   }

   public UserInfo setAge(String age) {
      this.age = age;
      return this;
   }

   public void unsetAge() {
      this.age = null;
   }

   public boolean isSetAge() {
      return this.age != null;
   }

   public void setAgeIsSet(boolean value) {
      if (!value) {
         this.age = null;
      }

   }

   public String getHeight() {
      return this.height;
   }

   public UserInfo setHeight(String height) {
      this.height = height;
      return this;
   }

   public void unsetHeight() {
      this.height = null;
   }

   public boolean isSetHeight() {
      return this.height != null;
   }

   public void setHeightIsSet(boolean value) {
      if (!value) {
         this.height = null;
      }

   }

   public String getWeight() {
      return this.weight;
   }

   public UserInfo setWeight(String weight) {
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
      if (!value) {
         this.weight = null;
      }

   }

   public String getJob() {
      return this.job;
   }

   public UserInfo setJob(String job) {
      this.job = job;
      return this;
   }

   public void unsetJob() {
      this.job = null;
   }

   public boolean isSetJob() {
      return this.job != null;
   }

   public void setJobIsSet(boolean value) {
      if (!value) {
         this.job = null;
      }

   }

   public String getHistory() {
      return this.history;
   }

   public UserInfo setHistory(String history) {
      this.history = history;
      return this;
   }

   public void unsetHistory() {
      this.history = null;
   }

   public boolean isSetHistory() {
      return this.history != null;
   }

   public void setHistoryIsSet(boolean value) {
      if (!value) {
         this.history = null;
      }

   }

   public int getJifen() {
      return this.jifen;
   }

   /**
    * Stores the value and sets bit 0, so both schemes, equals, compareTo and toString see jifen as
    * present.
    */
   public UserInfo setJifen(int jifen) {
      this.jifen = jifen;
      this.setJifenIsSet(true);
      return this;
   }

   /**
    * Clears only the presence bit. The stored number stays, so getJifen still returns the old
    * value while isSetJifen reports false.
    */
   public void unsetJifen() {
      this.__isset_bit_vector.clear(0);
   }

   public boolean isSetJifen() {
      return this.__isset_bit_vector.get(0);
   }

   /**
    * Changes presence without touching the value. The read schemes use it after filling the public
    * field directly.
    */
   public void setJifenIsSet(boolean value) {
      this.__isset_bit_vector.set(0, value);
   }

   public long getBorn_time() {
      return this.born_time;
   }

   /**
    * Uses bit 1. born_time is the only 64-bit field, written and read with the I64 calls.
    */
   public UserInfo setBorn_time(long born_time) {
      this.born_time = born_time;
      this.setBorn_timeIsSet(true);
      return this;
   }

   public void unsetBorn_time() {
      this.__isset_bit_vector.clear(1);
   }

   public boolean isSetBorn_time() {
      return this.__isset_bit_vector.get(1);
   }

   public void setBorn_timeIsSet(boolean value) {
      this.__isset_bit_vector.set(1, value);
   }

   public int getUser_id() {
      return this.user_id;
   }

   /**
    * Uses bit 2. compareTo and the tuple scheme consult this bit, while the standard scheme writes
    * user_id whether or not it is set.
    */
   public UserInfo setUser_id(int user_id) {
      this.user_id = user_id;
      this.setUser_idIsSet(true);
      return this;
   }

   public void unsetUser_id() {
      this.__isset_bit_vector.clear(2);
   }

   public boolean isSetUser_id() {
      return this.__isset_bit_vector.get(2);
   }

   public void setUser_idIsSet(boolean value) {
      this.__isset_bit_vector.set(2, value);
   }

   public int getAutoMeasure() {
      return this.autoMeasure;
   }

   public UserInfo setAutoMeasure(int autoMeasure) {
      this.autoMeasure = autoMeasure;
      this.setAutoMeasureIsSet(true);
      return this;
   }

   public void unsetAutoMeasure() {
      this.__isset_bit_vector.clear(3);
   }

   public boolean isSetAutoMeasure() {
      return this.__isset_bit_vector.get(3);
   }

   public void setAutoMeasureIsSet(boolean value) {
      this.__isset_bit_vector.set(3, value);
   }

   public byte getIsServerOn() {
      return this.isServerOn;
   }

   /**
    * Uses bit 4. The value is one signed byte, written with writeByte in both schemes.
    */
   public UserInfo setIsServerOn(byte isServerOn) {
      this.isServerOn = isServerOn;
      this.setIsServerOnIsSet(true);
      return this;
   }

   public void unsetIsServerOn() {
      this.__isset_bit_vector.clear(4);
   }

   public boolean isSetIsServerOn() {
      return this.__isset_bit_vector.get(4);
   }

   public void setIsServerOnIsSet(boolean value) {
      this.__isset_bit_vector.set(4, value);
   }

   public int getDevice_id() {
      return this.device_id;
   }

   /**
    * Uses bit 5, the highest position that __isset_bit_vector uses.
    */
   public UserInfo setDevice_id(int device_id) {
      this.device_id = device_id;
      this.setDevice_idIsSet(true);
      return this;
   }

   public void unsetDevice_id() {
      this.__isset_bit_vector.clear(5);
   }

   public boolean isSetDevice_id() {
      return this.__isset_bit_vector.get(5);
   }

   public void setDevice_idIsSet(boolean value) {
      this.__isset_bit_vector.set(5, value);
   }

   public String getPhone_number() {
      return this.phone_number;
   }

   /**
    * Setting null here unsets phone_number, and the standard scheme then leaves it off the wire
    * even though the metadata marks it with code 3, because validate performs no checks.
    */
   public UserInfo setPhone_number(String phone_number) {
      this.phone_number = phone_number;
      return this;
   }

   public void unsetPhone_number() {
      this.phone_number = null;
   }

   public boolean isSetPhone_number() {
      return this.phone_number != null;
   }

   public void setPhone_numberIsSet(boolean value) {
      if (!value) {
         this.phone_number = null;
      }

   }

   public String getInvite_code() {
      return this.invite_code;
   }

   public UserInfo setInvite_code(String invite_code) {
      this.invite_code = invite_code;
      return this;
   }

   public void unsetInvite_code() {
      this.invite_code = null;
   }

   public boolean isSetInvite_code() {
      return this.invite_code != null;
   }

   public void setInvite_codeIsSet(boolean value) {
      if (!value) {
         this.invite_code = null;
      }

   }

   /**
    * Generic setter keyed by _Fields. A null value unsets the field; any other value is cast to
    * the field's boxed type and passed to the typed setter, which also sets the presence bit for
    * primitives. A value of the wrong type, such as a Long for JIFEN, fails with
    * ClassCastException.
    */
   public void setFieldValue(_Fields field, Object value) {
      switch(field) {
      case EMAIL:
         if (value == null) {
            this.unsetEmail();
         } else {
            this.setEmail((String)value);
         }
         break;
      case PET_NAME:
         if (value == null) {
            this.unsetPet_name();
         } else {
            this.setPet_name((String)value);
         }
         break;
      case HEAD_PORTRAIT:
         if (value == null) {
            this.unsetHead_portrait();
         } else {
            this.setHead_portrait((String)value);
         }
         break;
      case SEX:
         if (value == null) {
            this.unsetSex();
         } else {
            this.setSex((String)value);
         }
         break;
      case AGE:
         if (value == null) {
            this.unsetAge();
         } else {
            this.setAge((String)value);
         }
         break;
      case HEIGHT:
         if (value == null) {
            this.unsetHeight();
         } else {
            this.setHeight((String)value);
         }
         break;
      case WEIGHT:
         if (value == null) {
            this.unsetWeight();
         } else {
            this.setWeight((String)value);
         }
         break;
      case JOB:
         if (value == null) {
            this.unsetJob();
         } else {
            this.setJob((String)value);
         }
         break;
      case HISTORY:
         if (value == null) {
            this.unsetHistory();
         } else {
            this.setHistory((String)value);
         }
         break;
      // Primitive fields take boxed values, which are unboxed when the typed setter is called.
      // Unsetting through null clears only the bit and keeps the old number.
      case JIFEN:
         if (value == null) {
            this.unsetJifen();
         } else {
            this.setJifen((Integer)value);
         }
         break;
      case BORN_TIME:
         if (value == null) {
            this.unsetBorn_time();
         } else {
            this.setBorn_time((Long)value);
         }
         break;
      case USER_ID:
         if (value == null) {
            this.unsetUser_id();
         } else {
            this.setUser_id((Integer)value);
         }
         break;
      case AUTO_MEASURE:
         if (value == null) {
            this.unsetAutoMeasure();
         } else {
            this.setAutoMeasure((Integer)value);
         }
         break;
      case IS_SERVER_ON:
         if (value == null) {
            this.unsetIsServerOn();
         } else {
            this.setIsServerOn((Byte)value);
         }
         break;
      case DEVICE_ID:
         if (value == null) {
            this.unsetDevice_id();
         } else {
            this.setDevice_id((Integer)value);
         }
         break;
      case PHONE_NUMBER:
         if (value == null) {
            this.unsetPhone_number();
         } else {
            this.setPhone_number((String)value);
         }
         break;
      case INVITE_CODE:
         if (value == null) {
            this.unsetInvite_code();
         } else {
            this.setInvite_code((String)value);
         }
      }

   }

   /**
    * Returns the current value, boxed for primitives, even when the field is unset, so callers
    * that need presence should ask isSet first. A null field argument makes the switch throw
    * NullPointerException.
    */
   public Object getFieldValue(_Fields field) {
      switch(field) {
      case EMAIL:
         return this.getEmail();
      case PET_NAME:
         return this.getPet_name();
      case HEAD_PORTRAIT:
         return this.getHead_portrait();
      case SEX:
         return this.getSex();
      case AGE:
         return this.getAge();
      case HEIGHT:
         return this.getHeight();
      case WEIGHT:
         return this.getWeight();
      case JOB:
         return this.getJob();
      case HISTORY:
         return this.getHistory();
      case JIFEN:
         return this.getJifen();
      case BORN_TIME:
         return this.getBorn_time();
      case USER_ID:
         return this.getUser_id();
      case AUTO_MEASURE:
         return this.getAutoMeasure();
      case IS_SERVER_ON:
         return this.getIsServerOn();
      case DEVICE_ID:
         return this.getDevice_id();
      case PHONE_NUMBER:
         return this.getPhone_number();
      case INVITE_CODE:
         return this.getInvite_code();
      default:
         throw new IllegalStateException();
      }
   }

   /**
    * Unlike getFieldValue, this rejects null explicitly with IllegalArgumentException before the
    * switch.
    */
   public boolean isSet(_Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch(field) {
         case EMAIL:
            return this.isSetEmail();
         case PET_NAME:
            return this.isSetPet_name();
         case HEAD_PORTRAIT:
            return this.isSetHead_portrait();
         case SEX:
            return this.isSetSex();
         case AGE:
            return this.isSetAge();
         case HEIGHT:
            return this.isSetHeight();
         case WEIGHT:
            return this.isSetWeight();
         case JOB:
            return this.isSetJob();
         case HISTORY:
            return this.isSetHistory();
         case JIFEN:
            return this.isSetJifen();
         case BORN_TIME:
            return this.isSetBorn_time();
         case USER_ID:
            return this.isSetUser_id();
         case AUTO_MEASURE:
            return this.isSetAutoMeasure();
         case IS_SERVER_ON:
            return this.isSetIsServerOn();
         case DEVICE_ID:
            return this.isSetDevice_id();
         case PHONE_NUMBER:
            return this.isSetPhone_number();
         case INVITE_CODE:
            return this.isSetInvite_code();
         default:
            throw new IllegalStateException();
         }
      }
   }

   /**
    * The Object overload delegates to the typed overload only for UserInfo instances. Anything
    * else, including null, is unequal.
    */
   public boolean equals(Object that) {
      return that == null ? false : (that instanceof UserInfo ? this.equals((UserInfo)that) : false);
   }

   /**
    * Compares field by field in id order. For each field both sides must agree on presence, and
    * when both are present the values must match; two unset fields count as equal whatever values
    * remain behind them.
    */
   public boolean equals(UserInfo that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_email = this.isSetEmail();
         boolean that_present_email = that.isSetEmail();
         if (this_present_email || that_present_email) {
            if (!this_present_email || !that_present_email) {
               return false;
            }

            // this.email is non-null here, because presence for strings is exactly non-null and
            // both sides were found present.
            if (!this.email.equals(that.email)) {
               return false;
            }
         }

         boolean this_present_pet_name = this.isSetPet_name();
         boolean that_present_pet_name = that.isSetPet_name();
         if (this_present_pet_name || that_present_pet_name) {
            if (!this_present_pet_name || !that_present_pet_name) {
               return false;
            }

            if (!this.pet_name.equals(that.pet_name)) {
               return false;
            }
         }

         boolean this_present_head_portrait = this.isSetHead_portrait();
         boolean that_present_head_portrait = that.isSetHead_portrait();
         if (this_present_head_portrait || that_present_head_portrait) {
            if (!this_present_head_portrait || !that_present_head_portrait) {
               return false;
            }

            if (!this.head_portrait.equals(that.head_portrait)) {
               return false;
            }
         }

         boolean this_present_sex = this.isSetSex();
         boolean that_present_sex = that.isSetSex();
         if (this_present_sex || that_present_sex) {
            if (!this_present_sex || !that_present_sex) {
               return false;
            }

            if (!this.sex.equals(that.sex)) {
               return false;
            }
         }

         boolean this_present_age = this.isSetAge();
         boolean that_present_age = that.isSetAge();
         if (this_present_age || that_present_age) {
            if (!this_present_age || !that_present_age) {
               return false;
            }

            if (!this.age.equals(that.age)) {
               return false;
            }
         }

         boolean this_present_height = this.isSetHeight();
         boolean that_present_height = that.isSetHeight();
         if (this_present_height || that_present_height) {
            if (!this_present_height || !that_present_height) {
               return false;
            }

            if (!this.height.equals(that.height)) {
               return false;
            }
         }

         boolean this_present_weight = this.isSetWeight();
         boolean that_present_weight = that.isSetWeight();
         if (this_present_weight || that_present_weight) {
            if (!this_present_weight || !that_present_weight) {
               return false;
            }

            if (!this.weight.equals(that.weight)) {
               return false;
            }
         }

         boolean this_present_job = this.isSetJob();
         boolean that_present_job = that.isSetJob();
         if (this_present_job || that_present_job) {
            if (!this_present_job || !that_present_job) {
               return false;
            }

            if (!this.job.equals(that.job)) {
               return false;
            }
         }

         boolean this_present_history = this.isSetHistory();
         boolean that_present_history = that.isSetHistory();
         if (this_present_history || that_present_history) {
            if (!this_present_history || !that_present_history) {
               return false;
            }

            if (!this.history.equals(that.history)) {
               return false;
            }
         }

         boolean this_present_jifen = this.isSetJifen();
         boolean that_present_jifen = that.isSetJifen();
         if (this_present_jifen || that_present_jifen) {
            if (!this_present_jifen || !that_present_jifen) {
               return false;
            }

            // Primitives are compared with != only after both presence bits agree. For example,
            // two records with jifen unset are equal here even if one holds 0 and the other 5.
            if (this.jifen != that.jifen) {
               return false;
            }
         }

         boolean this_present_born_time = this.isSetBorn_time();
         boolean that_present_born_time = that.isSetBorn_time();
         if (this_present_born_time || that_present_born_time) {
            if (!this_present_born_time || !that_present_born_time) {
               return false;
            }

            if (this.born_time != that.born_time) {
               return false;
            }
         }

         // user_id, isServerOn and device_id are treated as present on both sides, so their stored
         // values are always compared. For example, records with user_id 0 and 5 differ here even
         // when neither has its bit set.
         boolean this_present_user_id = true;
         boolean that_present_user_id = true;
         if (this_present_user_id || that_present_user_id) {
            if (!this_present_user_id || !that_present_user_id) {
               return false;
            }

            if (this.user_id != that.user_id) {
               return false;
            }
         }

         boolean this_present_autoMeasure = this.isSetAutoMeasure();
         boolean that_present_autoMeasure = that.isSetAutoMeasure();
         if (this_present_autoMeasure || that_present_autoMeasure) {
            if (!this_present_autoMeasure || !that_present_autoMeasure) {
               return false;
            }

            if (this.autoMeasure != that.autoMeasure) {
               return false;
            }
         }

         boolean this_present_isServerOn = true;
         boolean that_present_isServerOn = true;
         if (this_present_isServerOn || that_present_isServerOn) {
            if (!this_present_isServerOn || !that_present_isServerOn) {
               return false;
            }

            if (this.isServerOn != that.isServerOn) {
               return false;
            }
         }

         boolean this_present_device_id = true;
         boolean that_present_device_id = true;
         if (this_present_device_id || that_present_device_id) {
            if (!this_present_device_id || !that_present_device_id) {
               return false;
            }

            if (this.device_id != that.device_id) {
               return false;
            }
         }

         // phone_number and invite_code use null-based presence like the other strings, so a null
         // value and an empty string are unequal.
         boolean this_present_phone_number = this.isSetPhone_number();
         boolean that_present_phone_number = that.isSetPhone_number();
         if (this_present_phone_number || that_present_phone_number) {
            if (!this_present_phone_number || !that_present_phone_number) {
               return false;
            }

            if (!this.phone_number.equals(that.phone_number)) {
               return false;
            }
         }

         boolean this_present_invite_code = this.isSetInvite_code();
         boolean that_present_invite_code = that.isSetInvite_code();
         if (this_present_invite_code || that_present_invite_code) {
            if (!this_present_invite_code || !that_present_invite_code) {
               return false;
            }

            if (!this.invite_code.equals(that.invite_code)) {
               return false;
            }
         }

         // Reached only when all seventeen fields matched on presence and value.
         return true;
      }
   }

   /**
    * Returns the same value for every instance. This keeps equal objects with equal hash codes
    * without reading any field.
    */
   public int hashCode() {
      return 0;
   }

   /**
    * Orders by field id. For each field, unset sorts before set, and when both are set the values
    * are compared; the first nonzero result is returned. A null other throws NullPointerException
    * at getClass().
    */
   public int compareTo(UserInfo other) {
      // Objects of different runtime classes, such as a subclass, are ordered by class name before
      // any field is looked at.
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         UserInfo typedOther = other;
         // For example, if this has email unset and other has it set, false compared with true
         // gives a negative result, and this sorts first without any later field being examined.
         lastComparison = Boolean.valueOf(this.isSetEmail()).compareTo(typedOther.isSetEmail());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            // Only this side's presence is checked, because the comparison just above has already
            // shown that both sides agree.
            if (this.isSetEmail()) {
               // For strings, TBaseHelper.compareTo uses their natural ordering, so "a" sorts
               // before "b".
               lastComparison = TBaseHelper.compareTo(this.email, typedOther.email);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetPet_name()).compareTo(typedOther.isSetPet_name());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetPet_name()) {
                  lastComparison = TBaseHelper.compareTo(this.pet_name, typedOther.pet_name);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetHead_portrait()).compareTo(typedOther.isSetHead_portrait());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetHead_portrait()) {
                     lastComparison = TBaseHelper.compareTo(this.head_portrait, typedOther.head_portrait);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetSex()).compareTo(typedOther.isSetSex());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetSex()) {
                        lastComparison = TBaseHelper.compareTo(this.sex, typedOther.sex);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = Boolean.valueOf(this.isSetAge()).compareTo(typedOther.isSetAge());
                     if (lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if (this.isSetAge()) {
                           lastComparison = TBaseHelper.compareTo(this.age, typedOther.age);
                           if (lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = Boolean.valueOf(this.isSetHeight()).compareTo(typedOther.isSetHeight());
                        if (lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if (this.isSetHeight()) {
                              lastComparison = TBaseHelper.compareTo(this.height, typedOther.height);
                              if (lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = Boolean.valueOf(this.isSetWeight()).compareTo(typedOther.isSetWeight());
                           if (lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if (this.isSetWeight()) {
                                 lastComparison = TBaseHelper.compareTo(this.weight, typedOther.weight);
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              lastComparison = Boolean.valueOf(this.isSetJob()).compareTo(typedOther.isSetJob());
                              if (lastComparison != 0) {
                                 return lastComparison;
                              } else {
                                 if (this.isSetJob()) {
                                    lastComparison = TBaseHelper.compareTo(this.job, typedOther.job);
                                    if (lastComparison != 0) {
                                       return lastComparison;
                                    }
                                 }

                                 lastComparison = Boolean.valueOf(this.isSetHistory()).compareTo(typedOther.isSetHistory());
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 } else {
                                    if (this.isSetHistory()) {
                                       lastComparison = TBaseHelper.compareTo(this.history, typedOther.history);
                                       if (lastComparison != 0) {
                                          return lastComparison;
                                       }
                                    }

                                    lastComparison = Boolean.valueOf(this.isSetJifen()).compareTo(typedOther.isSetJifen());
                                    if (lastComparison != 0) {
                                       return lastComparison;
                                    } else {
                                       if (this.isSetJifen()) {
                                          lastComparison = TBaseHelper.compareTo(this.jifen, typedOther.jifen);
                                          if (lastComparison != 0) {
                                             return lastComparison;
                                          }
                                       }

                                       lastComparison = Boolean.valueOf(this.isSetBorn_time()).compareTo(typedOther.isSetBorn_time());
                                       if (lastComparison != 0) {
                                          return lastComparison;
                                       } else {
                                          if (this.isSetBorn_time()) {
                                             lastComparison = TBaseHelper.compareTo(this.born_time, typedOther.born_time);
                                             if (lastComparison != 0) {
                                                return lastComparison;
                                             }
                                          }

                                          // Here user_id ordering depends on bit 2. An instance
                                          // whose user_id was assigned directly, without the
                                          // setter, sorts as if the field were unset.
                                          lastComparison = Boolean.valueOf(this.isSetUser_id()).compareTo(typedOther.isSetUser_id());
                                          if (lastComparison != 0) {
                                             return lastComparison;
                                          } else {
                                             if (this.isSetUser_id()) {
                                                lastComparison = TBaseHelper.compareTo(this.user_id, typedOther.user_id);
                                                if (lastComparison != 0) {
                                                   return lastComparison;
                                                }
                                             }

                                             lastComparison = Boolean.valueOf(this.isSetAutoMeasure()).compareTo(typedOther.isSetAutoMeasure());
                                             if (lastComparison != 0) {
                                                return lastComparison;
                                             } else {
                                                if (this.isSetAutoMeasure()) {
                                                   lastComparison = TBaseHelper.compareTo(this.autoMeasure, typedOther.autoMeasure);
                                                   if (lastComparison != 0) {
                                                      return lastComparison;
                                                   }
                                                }

                                                // isServerOn is compared as a signed byte, so a
                                                // stored value of -1 sorts before 0.
                                                lastComparison = Boolean.valueOf(this.isSetIsServerOn()).compareTo(typedOther.isSetIsServerOn());
                                                if (lastComparison != 0) {
                                                   return lastComparison;
                                                } else {
                                                   if (this.isSetIsServerOn()) {
                                                      lastComparison = TBaseHelper.compareTo(this.isServerOn, typedOther.isServerOn);
                                                      if (lastComparison != 0) {
                                                         return lastComparison;
                                                      }
                                                   }

                                                   lastComparison = Boolean.valueOf(this.isSetDevice_id()).compareTo(typedOther.isSetDevice_id());
                                                   if (lastComparison != 0) {
                                                      return lastComparison;
                                                   } else {
                                                      if (this.isSetDevice_id()) {
                                                         lastComparison = TBaseHelper.compareTo(this.device_id, typedOther.device_id);
                                                         if (lastComparison != 0) {
                                                            return lastComparison;
                                                         }
                                                      }

                                                      lastComparison = Boolean.valueOf(this.isSetPhone_number()).compareTo(typedOther.isSetPhone_number());
                                                      if (lastComparison != 0) {
                                                         return lastComparison;
                                                      } else {
                                                         if (this.isSetPhone_number()) {
                                                            lastComparison = TBaseHelper.compareTo(this.phone_number, typedOther.phone_number);
                                                            if (lastComparison != 0) {
                                                               return lastComparison;
                                                            }
                                                         }

                                                         lastComparison = Boolean.valueOf(this.isSetInvite_code()).compareTo(typedOther.isSetInvite_code());
                                                         if (lastComparison != 0) {
                                                            return lastComparison;
                                                         } else {
                                                            if (this.isSetInvite_code()) {
                                                               lastComparison = TBaseHelper.compareTo(this.invite_code, typedOther.invite_code);
                                                               if (lastComparison != 0) {
                                                                  return lastComparison;
                                                               }
                                                            }

                                                            // Reached only when every field agrees on presence
                                                            // and, where present, on value.
                                                            return 0;
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Maps a numeric Thrift field id to its _Fields constant. It returns null for ids outside 1 to
    * 17.
    */
   public _Fields fieldForId(int fieldId) {
      return UserInfo._Fields.findByThriftId(fieldId);
   }

   /**
    * Dispatches to the scheme that matches the protocol. getScheme() yields StandardScheme.class
    * or TupleScheme.class, the map supplies the factory, and a new scheme object does the parsing.
    * If a protocol reports any other class, the lookup returns null and the getScheme call throws
    * NullPointerException.
    */
   public void read(TProtocol iprot) throws TException {
      ((SchemeFactory)schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
   }

   /**
    * Uses the same lookup as read, so a protocol writes and reads with the same scheme kind.
    */
   public void write(TProtocol oprot) throws TException {
      ((SchemeFactory)schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
   }

   /**
    * Builds a readable dump in id order. Optional fields appear only when set, and the five
    * required ones always appear; the first flag only suppresses the separator before the first
    * entry.
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("UserInfo(");
      boolean first = true;
      if (this.isSetEmail()) {
         sb.append("email:");
         if (this.email == null) {
            sb.append("null");
         } else {
            sb.append(this.email);
         }

         first = false;
      }

      if (this.isSetPet_name()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("pet_name:");
         if (this.pet_name == null) {
            sb.append("null");
         } else {
            sb.append(this.pet_name);
         }

         first = false;
      }

      if (this.isSetHead_portrait()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("head_portrait:");
         if (this.head_portrait == null) {
            sb.append("null");
         } else {
            sb.append(this.head_portrait);
         }

         first = false;
      }

      if (this.isSetSex()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("sex:");
         if (this.sex == null) {
            sb.append("null");
         } else {
            sb.append(this.sex);
         }

         first = false;
      }

      if (this.isSetAge()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("age:");
         if (this.age == null) {
            sb.append("null");
         } else {
            sb.append(this.age);
         }

         first = false;
      }

      if (this.isSetHeight()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("height:");
         if (this.height == null) {
            sb.append("null");
         } else {
            sb.append(this.height);
         }

         first = false;
      }

      if (this.isSetWeight()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("weight:");
         if (this.weight == null) {
            sb.append("null");
         } else {
            sb.append(this.weight);
         }

         first = false;
      }

      if (this.isSetJob()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("job:");
         if (this.job == null) {
            sb.append("null");
         } else {
            sb.append(this.job);
         }

         first = false;
      }

      if (this.isSetHistory()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("history:");
         if (this.history == null) {
            sb.append("null");
         } else {
            sb.append(this.history);
         }

         first = false;
      }

      if (this.isSetJifen()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("jifen:");
         sb.append(this.jifen);
         first = false;
      }

      if (this.isSetBorn_time()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("born_time:");
         sb.append(this.born_time);
         first = false;
      }

      // From user_id on, required fields are always printed. For example, a fresh record yields
      // "UserInfo(email:, pet_name:, head_portrait:, sex:, age:, height:, weight:, job:, history:,
      // user_id:0, isServerOn:0, device_id:0, phone_number:, invite_code:)".
      if (!first) {
         sb.append(", ");
      }

      sb.append("user_id:");
      sb.append(this.user_id);
      first = false;
      // autoMeasure sits between two required fields, so it appears only when its bit is set, with
      // the separator supplied by the entry before it.
      if (this.isSetAutoMeasure()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("autoMeasure:");
         sb.append(this.autoMeasure);
         first = false;
      }

      if (!first) {
         sb.append(", ");
      }

      sb.append("isServerOn:");
      sb.append(this.isServerOn);
      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("device_id:");
      sb.append(this.device_id);
      first = false;
      if (!first) {
         sb.append(", ");
      }

      // The required strings print even when null, as the word null, because no presence check
      // guards them.
      sb.append("phone_number:");
      if (this.phone_number == null) {
         sb.append("null");
      } else {
         sb.append(this.phone_number);
      }

      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("invite_code:");
      if (this.invite_code == null) {
         sb.append("null");
      } else {
         sb.append(this.invite_code);
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Performs no checks, so missing required fields never make reading or writing fail. The
    * standard scheme still calls it at the end of read and at the start of write.
    */
   public void validate() throws TException {
   }

   /**
    * Java serialization hook. Instead of default field serialization, the object is written to the
    * stream as Thrift compact-protocol bytes.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      try {
         // TCompactProtocol reports StandardScheme, so this goes through
         // UserInfoStandardScheme.write. Any TException it throws is rethrown wrapped in
         // IOException.
         this.write(new TCompactProtocol(new TIOStreamTransport(out)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   /**
    * Deserialization doesn't run the constructors, so the bit vector is created here before read
    * fills it. BitSet grows as bits are set, so the size of 1 only sets the starting capacity.
    * Fields absent from the stream keep Java defaults: null strings and zero numbers.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      try {
         this.__isset_bit_vector = new BitSet(1);
         this.read(new TCompactProtocol(new TIOStreamTransport(in)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   static {
      // Registers one factory per scheme kind. read and write depend on these entries, and class
      // initialization puts them in place before any instance method can run.
      schemes.put(StandardScheme.class, new UserInfoStandardSchemeFactory());
      schemes.put(TupleScheme.class, new UserInfoTupleSchemeFactory());
      // EnumMap keeps entries in _Fields order. The middle argument is the requirement code, 2 for
      // the twelve optional fields and 3 for the five required ones, and the inner value repeats
      // each field's wire type code.
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      tmpMap.put(UserInfo._Fields.EMAIL, new FieldMetaData("email", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.PET_NAME, new FieldMetaData("pet_name", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.HEAD_PORTRAIT, new FieldMetaData("head_portrait", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.SEX, new FieldMetaData("sex", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.AGE, new FieldMetaData("age", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.HEIGHT, new FieldMetaData("height", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.WEIGHT, new FieldMetaData("weight", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.JOB, new FieldMetaData("job", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.HISTORY, new FieldMetaData("history", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.JIFEN, new FieldMetaData("jifen", (byte)2, new FieldValueMetaData((byte)8)));
      tmpMap.put(UserInfo._Fields.BORN_TIME, new FieldMetaData("born_time", (byte)2, new FieldValueMetaData((byte)10)));
      tmpMap.put(UserInfo._Fields.USER_ID, new FieldMetaData("user_id", (byte)3, new FieldValueMetaData((byte)8)));
      tmpMap.put(UserInfo._Fields.AUTO_MEASURE, new FieldMetaData("autoMeasure", (byte)2, new FieldValueMetaData((byte)8)));
      tmpMap.put(UserInfo._Fields.IS_SERVER_ON, new FieldMetaData("isServerOn", (byte)3, new FieldValueMetaData((byte)3)));
      tmpMap.put(UserInfo._Fields.DEVICE_ID, new FieldMetaData("device_id", (byte)3, new FieldValueMetaData((byte)8)));
      tmpMap.put(UserInfo._Fields.PHONE_NUMBER, new FieldMetaData("phone_number", (byte)3, new FieldValueMetaData((byte)11)));
      tmpMap.put(UserInfo._Fields.INVITE_CODE, new FieldMetaData("invite_code", (byte)3, new FieldValueMetaData((byte)11)));
      // Wrapping the map stops callers from changing metadata. Registering it with FieldMetaData
      // makes it reachable by struct class.
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(UserInfo.class, metaDataMap);
   }

   /**
    * Enumerates the struct's fields with their Thrift ids and wire names. The ids here, the
    * descriptor constants and the cases in both read paths must all agree.
    */
   public static enum _Fields implements TFieldIdEnum {
      EMAIL((short)1, "email"),
      PET_NAME((short)2, "pet_name"),
      HEAD_PORTRAIT((short)3, "head_portrait"),
      SEX((short)4, "sex"),
      AGE((short)5, "age"),
      HEIGHT((short)6, "height"),
      WEIGHT((short)7, "weight"),
      JOB((short)8, "job"),
      HISTORY((short)9, "history"),
      JIFEN((short)10, "jifen"),
      BORN_TIME((short)11, "born_time"),
      USER_ID((short)12, "user_id"),
      AUTO_MEASURE((short)13, "autoMeasure"),
      IS_SERVER_ON((short)14, "isServerOn"),
      DEVICE_ID((short)15, "device_id"),
      PHONE_NUMBER((short)16, "phone_number"),
      INVITE_CODE((short)17, "invite_code");

      /**
       * Name-to-constant index for findByName, filled from getFieldName. Lookups therefore take
       * wire names such as "pet_name" or "autoMeasure", not constant names.
       */
      private static final Map byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;

      /**
       * Resolves ids with a switch rather than a table. Unknown ids, including 0 and negatives,
       * return null, and fieldForId passes that null on.
       */
      public static _Fields findByThriftId(int fieldId) {
         switch(fieldId) {
         case 1:
            return EMAIL;
         case 2:
            return PET_NAME;
         case 3:
            return HEAD_PORTRAIT;
         case 4:
            return SEX;
         case 5:
            return AGE;
         case 6:
            return HEIGHT;
         case 7:
            return WEIGHT;
         case 8:
            return JOB;
         case 9:
            return HISTORY;
         case 10:
            return JIFEN;
         case 11:
            return BORN_TIME;
         case 12:
            return USER_ID;
         case 13:
            return AUTO_MEASURE;
         case 14:
            return IS_SERVER_ON;
         case 15:
            return DEVICE_ID;
         case 16:
            return PHONE_NUMBER;
         case 17:
            return INVITE_CODE;
         default:
            return null;
         }
      }

      /**
       * Strict variant of findByThriftId. An unknown id such as 18 raises IllegalArgumentException
       * with the id in the message.
       */
      public static _Fields findByThriftIdOrThrow(int fieldId) {
         _Fields fields = findByThriftId(fieldId);
         if (fields == null) {
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
         } else {
            return fields;
         }
      }

      /**
       * Returns null for unknown names. A null name also yields null, since HashMap accepts null
       * keys.
       */
      public static _Fields findByName(String name) {
         return (_Fields)byName.get(name);
      }

      private _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      /**
       * The same id written on the wire by the standard scheme and accepted by findByThriftId.
       */
      public short getThriftFieldId() {
         return this._thriftId;
      }

      public String getFieldName() {
         return this._fieldName;
      }

      static {
         // An enum's static block runs after all its constants are built, so every constant is
         // present when the index is filled.
         Iterator iterator = EnumSet.allOf(_Fields.class).iterator();

         while(iterator.hasNext()) {
            _Fields field = (_Fields)iterator.next();
            byName.put(field.getFieldName(), field);
         }

      }
   }

   /**
    * Creates a fresh tuple scheme for each read or write call. The scheme holds no state of its
    * own.
    */
   private static class UserInfoTupleSchemeFactory implements SchemeFactory {
      private UserInfoTupleSchemeFactory() {
      }

      public UserInfoTupleScheme getScheme() {
         return new UserInfoTupleScheme();
      }
   }

   /**
    * Tuple encoding: a leading bitmap records which fields are present, followed by the present
    * values in id order with no field headers or type codes. Both sides must therefore share
    * exactly this field list and order, and nothing can be skipped.
    */
   private static class UserInfoTupleScheme extends TupleScheme<UserInfo> {
      private UserInfoTupleScheme() {
      }

      public void write(TProtocol prot, UserInfo struct) throws TException {
         TTupleProtocol oprot = (TTupleProtocol)prot;
         // Bit i stands for field id i+1. For example, a record with only email and user_id set
         // gets bits 0 and 11.
         BitSet optionals = new BitSet();
         if (struct.isSetEmail()) {
            optionals.set(0);
         }

         if (struct.isSetPet_name()) {
            optionals.set(1);
         }

         if (struct.isSetHead_portrait()) {
            optionals.set(2);
         }

         if (struct.isSetSex()) {
            optionals.set(3);
         }

         if (struct.isSetAge()) {
            optionals.set(4);
         }

         if (struct.isSetHeight()) {
            optionals.set(5);
         }

         if (struct.isSetWeight()) {
            optionals.set(6);
         }

         if (struct.isSetJob()) {
            optionals.set(7);
         }

         if (struct.isSetHistory()) {
            optionals.set(8);
         }

         if (struct.isSetJifen()) {
            optionals.set(9);
         }

         if (struct.isSetBorn_time()) {
            optionals.set(10);
         }

         if (struct.isSetUser_id()) {
            optionals.set(11);
         }

         if (struct.isSetAutoMeasure()) {
            optionals.set(12);
         }

         if (struct.isSetIsServerOn()) {
            optionals.set(13);
         }

         if (struct.isSetDevice_id()) {
            optionals.set(14);
         }

         if (struct.isSetPhone_number()) {
            optionals.set(15);
         }

         if (struct.isSetInvite_code()) {
            optionals.set(16);
         }

         // Writes 17 bits, one per field. read must request the same count, or every value after
         // the bitmap is misread.
         oprot.writeBitSet(optionals, 17);
         // Values follow in the order their bits were assigned, and each is written only if it was
         // set above. An empty string is present and is written; a null string is absent.
         if (struct.isSetEmail()) {
            oprot.writeString(struct.email);
         }

         if (struct.isSetPet_name()) {
            oprot.writeString(struct.pet_name);
         }

         if (struct.isSetHead_portrait()) {
            oprot.writeString(struct.head_portrait);
         }

         if (struct.isSetSex()) {
            oprot.writeString(struct.sex);
         }

         if (struct.isSetAge()) {
            oprot.writeString(struct.age);
         }

         if (struct.isSetHeight()) {
            oprot.writeString(struct.height);
         }

         if (struct.isSetWeight()) {
            oprot.writeString(struct.weight);
         }

         if (struct.isSetJob()) {
            oprot.writeString(struct.job);
         }

         if (struct.isSetHistory()) {
            oprot.writeString(struct.history);
         }

         if (struct.isSetJifen()) {
            oprot.writeI32(struct.jifen);
         }

         if (struct.isSetBorn_time()) {
            oprot.writeI64(struct.born_time);
         }

         // Unlike the standard scheme, this sends the required user_id, isServerOn and device_id
         // only when their bits are set. A record whose bits are clear omits them here, and the
         // reader leaves its own values in place.
         if (struct.isSetUser_id()) {
            oprot.writeI32(struct.user_id);
         }

         if (struct.isSetAutoMeasure()) {
            oprot.writeI32(struct.autoMeasure);
         }

         if (struct.isSetIsServerOn()) {
            oprot.writeByte(struct.isServerOn);
         }

         if (struct.isSetDevice_id()) {
            oprot.writeI32(struct.device_id);
         }

         if (struct.isSetPhone_number()) {
            oprot.writeString(struct.phone_number);
         }

         if (struct.isSetInvite_code()) {
            oprot.writeString(struct.invite_code);
         }

      }

      /**
       * Mirrors write: it reads the 17-bit bitmap, then each flagged value in id order, storing it
       * directly and marking it set. Fields whose bit is clear keep what the target held before,
       * so reading into a fresh instance leaves unflagged strings empty rather than null.
       */
      public void read(TProtocol prot, UserInfo struct) throws TException {
         TTupleProtocol iprot = (TTupleProtocol)prot;
         // The count must match the 17 used by write, because the bitmap's encoded length depends
         // on it.
         BitSet incoming = iprot.readBitSet(17);
         if (incoming.get(0)) {
            struct.email = iprot.readString();
            struct.setEmailIsSet(true);
         }

         if (incoming.get(1)) {
            struct.pet_name = iprot.readString();
            struct.setPet_nameIsSet(true);
         }

         if (incoming.get(2)) {
            struct.head_portrait = iprot.readString();
            struct.setHead_portraitIsSet(true);
         }

         if (incoming.get(3)) {
            struct.sex = iprot.readString();
            struct.setSexIsSet(true);
         }

         if (incoming.get(4)) {
            struct.age = iprot.readString();
            struct.setAgeIsSet(true);
         }

         if (incoming.get(5)) {
            struct.height = iprot.readString();
            struct.setHeightIsSet(true);
         }

         if (incoming.get(6)) {
            struct.weight = iprot.readString();
            struct.setWeightIsSet(true);
         }

         if (incoming.get(7)) {
            struct.job = iprot.readString();
            struct.setJobIsSet(true);
         }

         if (incoming.get(8)) {
            struct.history = iprot.readString();
            struct.setHistoryIsSet(true);
         }

         if (incoming.get(9)) {
            struct.jifen = iprot.readI32();
            struct.setJifenIsSet(true);
         }

         if (incoming.get(10)) {
            struct.born_time = iprot.readI64();
            struct.setBorn_timeIsSet(true);
         }

         if (incoming.get(11)) {
            struct.user_id = iprot.readI32();
            struct.setUser_idIsSet(true);
         }

         if (incoming.get(12)) {
            struct.autoMeasure = iprot.readI32();
            struct.setAutoMeasureIsSet(true);
         }

         if (incoming.get(13)) {
            struct.isServerOn = iprot.readByte();
            struct.setIsServerOnIsSet(true);
         }

         if (incoming.get(14)) {
            struct.device_id = iprot.readI32();
            struct.setDevice_idIsSet(true);
         }

         if (incoming.get(15)) {
            struct.phone_number = iprot.readString();
            struct.setPhone_numberIsSet(true);
         }

         if (incoming.get(16)) {
            struct.invite_code = iprot.readString();
            struct.setInvite_codeIsSet(true);
         }

      }
   }

   private static class UserInfoStandardSchemeFactory implements SchemeFactory {
      private UserInfoStandardSchemeFactory() {
      }

      public UserInfoStandardScheme getScheme() {
         return new UserInfoStandardScheme();
      }
   }

   /**
    * Tagged encoding: each field carries its id and type code, and a stop marker ends the struct.
    * Unknown or mistyped fields can be skipped, and field order on the wire doesn't matter to the
    * reader.
    */
   private static class UserInfoStandardScheme extends StandardScheme<UserInfo> {
      private UserInfoStandardScheme() {
      }

      /**
       * Reads field headers until the stop marker arrives, then ends the struct and runs validate.
       * Each known id is accepted only with its expected type code, and a repeated id overwrites
       * the earlier value.
       */
      public void read(TProtocol iprot, UserInfo struct) throws TException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            // Type 0 marks the stop field after the last entry. Apart from an exception, returning
            // here is the only way out of the loop.
            if (schemeField.type == 0) {
               iprot.readStructEnd();
               struct.validate();
               return;
            }

            switch(schemeField.id) {
            case 1:
               if (schemeField.type == 11) {
                  struct.email = iprot.readString();
                  struct.setEmailIsSet(true);
               } else {
                  // A field with a known id but an unexpected type is skipped rather than
                  // rejected. This keeps the stream aligned and leaves the struct's current value
                  // and presence unchanged.
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 2:
               if (schemeField.type == 11) {
                  struct.pet_name = iprot.readString();
                  struct.setPet_nameIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 3:
               if (schemeField.type == 11) {
                  struct.head_portrait = iprot.readString();
                  struct.setHead_portraitIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 4:
               if (schemeField.type == 11) {
                  struct.sex = iprot.readString();
                  struct.setSexIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 5:
               if (schemeField.type == 11) {
                  struct.age = iprot.readString();
                  struct.setAgeIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 6:
               if (schemeField.type == 11) {
                  struct.height = iprot.readString();
                  struct.setHeightIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 7:
               if (schemeField.type == 11) {
                  struct.weight = iprot.readString();
                  struct.setWeightIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 8:
               if (schemeField.type == 11) {
                  struct.job = iprot.readString();
                  struct.setJobIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 9:
               if (schemeField.type == 11) {
                  struct.history = iprot.readString();
                  struct.setHistoryIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 10:
               if (schemeField.type == 8) {
                  struct.jifen = iprot.readI32();
                  struct.setJifenIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 11:
               // born_time must arrive as type 10. An i32 sent for it is skipped, not widened.
               if (schemeField.type == 10) {
                  struct.born_time = iprot.readI64();
                  struct.setBorn_timeIsSet(true);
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
               if (schemeField.type == 8) {
                  struct.autoMeasure = iprot.readI32();
                  struct.setAutoMeasureIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 14:
               // isServerOn must arrive as a single byte (type 3). Any wider integer type is
               // skipped.
               if (schemeField.type == 3) {
                  struct.isServerOn = iprot.readByte();
                  struct.setIsServerOnIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 15:
               if (schemeField.type == 8) {
                  struct.device_id = iprot.readI32();
                  struct.setDevice_idIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 16:
               if (schemeField.type == 11) {
                  struct.phone_number = iprot.readString();
                  struct.setPhone_numberIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 17:
               if (schemeField.type == 11) {
                  struct.invite_code = iprot.readString();
                  struct.setInvite_codeIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            // Ids this class doesn't know are skipped with their declared type, so records
            // carrying extra fields still parse.
            default:
               TProtocolUtil.skip(iprot, schemeField.type);
            }

            // Every field header, whether read or skipped, is closed before the next header is
            // read.
            iprot.readFieldEnd();
         }
      }

      /**
       * Writes each field with its header in id order, then the stop marker.
       */
      public void write(TProtocol oprot, UserInfo struct) throws TException {
         struct.validate();
         oprot.writeStructBegin(UserInfo.STRUCT_DESC);
         // Optional strings are written when non-null and set, which for strings is the same test.
         // A fresh record therefore sends all nine as empty strings.
         if (struct.email != null && struct.isSetEmail()) {
            oprot.writeFieldBegin(UserInfo.EMAIL_FIELD_DESC);
            oprot.writeString(struct.email);
            oprot.writeFieldEnd();
         }

         if (struct.pet_name != null && struct.isSetPet_name()) {
            oprot.writeFieldBegin(UserInfo.PET_NAME_FIELD_DESC);
            oprot.writeString(struct.pet_name);
            oprot.writeFieldEnd();
         }

         if (struct.head_portrait != null && struct.isSetHead_portrait()) {
            oprot.writeFieldBegin(UserInfo.HEAD_PORTRAIT_FIELD_DESC);
            oprot.writeString(struct.head_portrait);
            oprot.writeFieldEnd();
         }

         if (struct.sex != null && struct.isSetSex()) {
            oprot.writeFieldBegin(UserInfo.SEX_FIELD_DESC);
            oprot.writeString(struct.sex);
            oprot.writeFieldEnd();
         }

         if (struct.age != null && struct.isSetAge()) {
            oprot.writeFieldBegin(UserInfo.AGE_FIELD_DESC);
            oprot.writeString(struct.age);
            oprot.writeFieldEnd();
         }

         if (struct.height != null && struct.isSetHeight()) {
            oprot.writeFieldBegin(UserInfo.HEIGHT_FIELD_DESC);
            oprot.writeString(struct.height);
            oprot.writeFieldEnd();
         }

         if (struct.weight != null && struct.isSetWeight()) {
            oprot.writeFieldBegin(UserInfo.WEIGHT_FIELD_DESC);
            oprot.writeString(struct.weight);
            oprot.writeFieldEnd();
         }

         if (struct.job != null && struct.isSetJob()) {
            oprot.writeFieldBegin(UserInfo.JOB_FIELD_DESC);
            oprot.writeString(struct.job);
            oprot.writeFieldEnd();
         }

         if (struct.history != null && struct.isSetHistory()) {
            oprot.writeFieldBegin(UserInfo.HISTORY_FIELD_DESC);
            oprot.writeString(struct.history);
            oprot.writeFieldEnd();
         }

         // Optional primitives are written only when their bit is set. A record whose jifen was
         // assigned directly, without setJifen, sends no jifen.
         if (struct.isSetJifen()) {
            oprot.writeFieldBegin(UserInfo.JIFEN_FIELD_DESC);
            oprot.writeI32(struct.jifen);
            oprot.writeFieldEnd();
         }

         if (struct.isSetBorn_time()) {
            oprot.writeFieldBegin(UserInfo.BORN_TIME_FIELD_DESC);
            oprot.writeI64(struct.born_time);
            oprot.writeFieldEnd();
         }

         // user_id, isServerOn and device_id are written whether or not their bits are set, so a
         // default record still sends zeros for them.
         oprot.writeFieldBegin(UserInfo.USER_ID_FIELD_DESC);
         oprot.writeI32(struct.user_id);
         oprot.writeFieldEnd();
         if (struct.isSetAutoMeasure()) {
            oprot.writeFieldBegin(UserInfo.AUTO_MEASURE_FIELD_DESC);
            oprot.writeI32(struct.autoMeasure);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldBegin(UserInfo.IS_SERVER_ON_FIELD_DESC);
         oprot.writeByte(struct.isServerOn);
         oprot.writeFieldEnd();
         oprot.writeFieldBegin(UserInfo.DEVICE_ID_FIELD_DESC);
         oprot.writeI32(struct.device_id);
         oprot.writeFieldEnd();
         // The required strings are written whenever non-null. A null phone_number or invite_code
         // is left off the wire, because validate doesn't stop the write.
         if (struct.phone_number != null) {
            oprot.writeFieldBegin(UserInfo.PHONE_NUMBER_FIELD_DESC);
            oprot.writeString(struct.phone_number);
            oprot.writeFieldEnd();
         }

         if (struct.invite_code != null) {
            oprot.writeFieldBegin(UserInfo.INVITE_CODE_FIELD_DESC);
            oprot.writeString(struct.invite_code);
            oprot.writeFieldEnd();
         }

         // The stop marker is what ends the reader's loop. Without it, read would go on parsing
         // the bytes that follow as field headers.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }
}
