/*
 * Describes one fixed GraphQL query that takes no variables and returns a user profile, and turns
 * its response into immutable Java objects using the Apollo runtime API. A caller gets an instance
 * from builder(). The runtime sends it using queryDocument(), operationId() and variables(), then
 * parses the reply with the mapper from responseFieldMapper(). Data.Mapper reads the top-level
 * object and passes its contents to GetUserProfile.Mapper. Each nested class keeps a FIELDS array
 * that both its mapper and its marshaller index by position, so entry order there fixes every read
 * and write. String forms and hash codes are built on first use and cached on each instance.
 */
package com.velnemex.prosehat;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The parsed type and the wrapped type are both Data, which is why wrapData can return its
 * argument unchanged.
 */
@SuppressWarnings("ALL")
public final class GetUserProfileQuery implements Query<GetUserProfileQuery.Data, GetUserProfileQuery.Data, Operation.Variables> {
  /**
   * The field names and nesting in this text must stay in step with the FIELDS arrays below, since
   * the mappers look up response values by those names.
   */
  public static final String OPERATION_DEFINITION = "query getUserProfile {\n"
      + "  getUserProfile {\n"
      + "    __typename\n"
      + "    uuid\n"
      + "    name\n"
      + "    email\n"
      + "    phone\n"
      + "    verify_phone\n"
      + "    verify_email\n"
      + "    active\n"
      + "    legacy_id\n"
      + "    photo\n"
      + "    dob\n"
      + "    gender\n"
      + "    facebook_id\n"
      + "  }\n"
      + "}";

  /**
   * The query uses no fragments, so the full document is just the operation definition with
   * nothing appended.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * The name returned here matches the operation name written inside OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "getUserProfile";
    }
  };

  /**
   * The query takes no arguments, so every instance reports the library's shared empty variables
   * object.
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  /**
   * The identifier is a literal and is not computed from the query text, so editing
   * OPERATION_DEFINITION leaves this value as it is.
   */
  @Override
  public String operationId() {
    return "1de9cafc8a815025dbbb9a9a925bd965dbddbb19f51c2f2c2bbf1f76fab71600";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  /**
   * Each call builds a fresh Data.Mapper, which in turn creates its own nested
   * GetUserProfile.Mapper.
   */
  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    return data;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * The builder holds no settings, so build() returns a new query that behaves the same as every
   * other instance.
   */
  public static final class Builder {
    Builder() {
    }

    public GetUserProfileQuery build() {
      return new GetUserProfileQuery();
    }
  }

  /**
   * Root of the parsed response, holding the single top-level getUserProfile object or null.
   */
  public static class Data implements Operation.Data {
    /**
     * The object field is marked optional, so a null getUserProfile in the response is accepted
     * and stored as a null field.
     */
    static final ResponseField[] FIELDS = {
      ResponseField.forObject("getUserProfile", "getUserProfile", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final GetUserProfile getUserProfile;

    /**
     * Cached result of toString; the fields are final, so the cached text can never go stale.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * The hash is marked computed by a separate flag because zero is itself a possible hash value.
     * A race between threads can at worst compute the same value twice.
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable GetUserProfile getUserProfile) {
      this.getUserProfile = getUserProfile;
    }

    @Nullable
    public GetUserProfile getUserProfile() {
      return this.getUserProfile;
    }

    /**
     * When getUserProfile is null, writeObject receives a null marshaller, so the writer records
     * null for the field.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject(FIELDS[0], getUserProfile != null ? getUserProfile.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "getUserProfile=" + getUserProfile
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Two Data objects are equal when both profiles are null or when the profiles are equal
        // field by field.
        return (this.getUserProfile == null) ? (that.getUserProfile == null) : this.getUserProfile.equals(that.getUserProfile);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The calculation starts from 1 and multiplies by 1000003 before mixing in the child. A null
      // profile therefore gives 1 * 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (getUserProfile == null) ? 0 : getUserProfile.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One nested mapper is made per Data.Mapper and reused for every read this mapper performs.
       */
      final GetUserProfile.Mapper getUserProfileFieldMapper = new GetUserProfile.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The anonymous ObjectReader hands the nested reader to GetUserProfile.Mapper, which
        // builds the profile object from it.
        final GetUserProfile getUserProfile = reader.readObject(FIELDS[0], new ResponseReader.ObjectReader<GetUserProfile>() {
          @Override
          public GetUserProfile read(ResponseReader reader) {
            return getUserProfileFieldMapper.map(reader);
          }
        });
        return new Data(getUserProfile);
      }
    }
  }

  /**
   * One user profile in the response. It has thirteen fields, and __typename is the only one that
   * may not be null.
   */
  public static class GetUserProfile {
    /**
     * The position of each entry is the index used by marshaller() and Mapper.map, from 0 for
     * __typename to 12 for facebook_id. Adding or reordering entries means updating both methods.
     */
    static final ResponseField[] FIELDS = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("uuid", "uuid", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("email", "email", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("phone", "phone", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("verify_phone", "verify_phone", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("verify_email", "verify_email", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("active", "active", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("legacy_id", "legacy_id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("photo", "photo", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("dob", "dob", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gender", "gender", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("facebook_id", "facebook_id", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String uuid;

    @Nullable
    final String name;

    @Nullable
    final String email;

    @Nullable
    final String phone;

    @Nullable
    final Boolean verify_phone;

    @Nullable
    final Boolean verify_email;

    @Nullable
    final Boolean active;

    @Nullable
    final String legacy_id;

    @Nullable
    final String photo;

    @Nullable
    final String dob;

    @Nullable
    final String gender;

    @Nullable
    final String facebook_id;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public GetUserProfile(@Nonnull String __typename, @Nullable String uuid, @Nullable String name,
        @Nullable String email, @Nullable String phone, @Nullable Boolean verify_phone,
        @Nullable Boolean verify_email, @Nullable Boolean active, @Nullable String legacy_id,
        @Nullable String photo, @Nullable String dob, @Nullable String gender,
        @Nullable String facebook_id) {
      // A null __typename is rejected here at construction, so later code such as equals and
      // hashCode can use it without a null check.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.uuid = uuid;
      this.name = name;
      this.email = email;
      this.phone = phone;
      this.verify_phone = verify_phone;
      this.verify_email = verify_email;
      this.active = active;
      this.legacy_id = legacy_id;
      this.photo = photo;
      this.dob = dob;
      this.gender = gender;
      this.facebook_id = facebook_id;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String uuid() {
      return this.uuid;
    }

    @Nullable
    public String name() {
      return this.name;
    }

    @Nullable
    public String email() {
      return this.email;
    }

    @Nullable
    public String phone() {
      return this.phone;
    }

    @Nullable
    public Boolean verify_phone() {
      return this.verify_phone;
    }

    @Nullable
    public Boolean verify_email() {
      return this.verify_email;
    }

    @Nullable
    public Boolean active() {
      return this.active;
    }

    @Nullable
    public String legacy_id() {
      return this.legacy_id;
    }

    @Nullable
    public String photo() {
      return this.photo;
    }

    @Nullable
    public String dob() {
      return this.dob;
    }

    @Nullable
    public String gender() {
      return this.gender;
    }

    @Nullable
    public String facebook_id() {
      return this.facebook_id;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // The writes follow the order of the FIELDS indices. Nullable values are passed through
          // as they are, so the writer receives null for any missing field.
          writer.writeString(FIELDS[0], __typename);
          writer.writeString(FIELDS[1], uuid);
          writer.writeString(FIELDS[2], name);
          writer.writeString(FIELDS[3], email);
          writer.writeString(FIELDS[4], phone);
          writer.writeBoolean(FIELDS[5], verify_phone);
          writer.writeBoolean(FIELDS[6], verify_email);
          writer.writeBoolean(FIELDS[7], active);
          writer.writeString(FIELDS[8], legacy_id);
          writer.writeString(FIELDS[9], photo);
          writer.writeString(FIELDS[10], dob);
          writer.writeString(FIELDS[11], gender);
          writer.writeString(FIELDS[12], facebook_id);
        }
      };
    }

    @Override
    public String toString() {
      // The string is built on first use and kept, because the fields it shows can never change.
      if ($toString == null) {
        $toString = "GetUserProfile{"
          + "__typename=" + __typename + ", "
          + "uuid=" + uuid + ", "
          + "name=" + name + ", "
          + "email=" + email + ", "
          + "phone=" + phone + ", "
          + "verify_phone=" + verify_phone + ", "
          + "verify_email=" + verify_email + ", "
          + "active=" + active + ", "
          + "legacy_id=" + legacy_id + ", "
          + "photo=" + photo + ", "
          + "dob=" + dob + ", "
          + "gender=" + gender + ", "
          + "facebook_id=" + facebook_id
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof GetUserProfile) {
        GetUserProfile that = (GetUserProfile) o;
        // __typename is compared directly, since the constructor guarantees it is not null. Every
        // other field counts as equal when both sides are null or when both values are equal.
        return this.__typename.equals(that.__typename)
         && ((this.uuid == null) ? (that.uuid == null) : this.uuid.equals(that.uuid))
         && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
         && ((this.email == null) ? (that.email == null) : this.email.equals(that.email))
         && ((this.phone == null) ? (that.phone == null) : this.phone.equals(that.phone))
         && ((this.verify_phone == null) ? (that.verify_phone == null) : this.verify_phone.equals(that.verify_phone))
         && ((this.verify_email == null) ? (that.verify_email == null) : this.verify_email.equals(that.verify_email))
         && ((this.active == null) ? (that.active == null) : this.active.equals(that.active))
         && ((this.legacy_id == null) ? (that.legacy_id == null) : this.legacy_id.equals(that.legacy_id))
         && ((this.photo == null) ? (that.photo == null) : this.photo.equals(that.photo))
         && ((this.dob == null) ? (that.dob == null) : this.dob.equals(that.dob))
         && ((this.gender == null) ? (that.gender == null) : this.gender.equals(that.gender))
         && ((this.facebook_id == null) ? (that.facebook_id == null) : this.facebook_id.equals(that.facebook_id));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field is mixed in by multiplying by 1000003 and then xor-ing in its hash, with null
      // fields adding 0. For a __typename of "A" (hash 65), the first step gives 1000003 ^ 65 =
      // 999938. Each later step multiplies again and wraps around in int arithmetic.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (uuid == null) ? 0 : uuid.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (email == null) ? 0 : email.hashCode();
        h *= 1000003;
        h ^= (phone == null) ? 0 : phone.hashCode();
        h *= 1000003;
        h ^= (verify_phone == null) ? 0 : verify_phone.hashCode();
        h *= 1000003;
        h ^= (verify_email == null) ? 0 : verify_email.hashCode();
        h *= 1000003;
        h ^= (active == null) ? 0 : active.hashCode();
        h *= 1000003;
        h ^= (legacy_id == null) ? 0 : legacy_id.hashCode();
        h *= 1000003;
        h ^= (photo == null) ? 0 : photo.hashCode();
        h *= 1000003;
        h ^= (dob == null) ? 0 : dob.hashCode();
        h *= 1000003;
        h ^= (gender == null) ? 0 : gender.hashCode();
        h *= 1000003;
        h ^= (facebook_id == null) ? 0 : facebook_id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<GetUserProfile> {
      @Override
      public GetUserProfile map(ResponseReader reader) {
        // Values are read in FIELDS index order. Boolean fields come back as boxed Boolean, so a
        // null in the response stays null rather than becoming false.
        final String __typename = reader.readString(FIELDS[0]);
        final String uuid = reader.readString(FIELDS[1]);
        final String name = reader.readString(FIELDS[2]);
        final String email = reader.readString(FIELDS[3]);
        final String phone = reader.readString(FIELDS[4]);
        final Boolean verify_phone = reader.readBoolean(FIELDS[5]);
        final Boolean verify_email = reader.readBoolean(FIELDS[6]);
        final Boolean active = reader.readBoolean(FIELDS[7]);
        final String legacy_id = reader.readString(FIELDS[8]);
        final String photo = reader.readString(FIELDS[9]);
        final String dob = reader.readString(FIELDS[10]);
        final String gender = reader.readString(FIELDS[11]);
        final String facebook_id = reader.readString(FIELDS[12]);
        // If the reader returns null for __typename, the constructor's not-null check fails here
        // and no profile object is returned.
        return new GetUserProfile(__typename, uuid, name, email, phone, verify_phone, verify_email, active, legacy_id, photo, dob, gender, facebook_id);
      }
    }
  }
}
