/*
 * Builds the updateUserProfile GraphQL mutation for the Apollo client and turns its reply back
 * into Java objects. A caller supplies five required strings through the constructor or the
 * Builder. Both paths null-check them and store them in an immutable Variables object, which
 * exposes them as an ordered map and writes them through an InputFieldMarshaller when the request
 * is sent. The library sends queryDocument() with those variables and feeds the response to
 * responseFieldMapper(), whose Data.Mapper hands the nested object to UpdateUserProfile.Mapper.
 * Both result types can also write themselves back out through marshaller(), using the field order
 * fixed by their $responseFields arrays.
 */
package com.velnemex.prosehat;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class UpdateUserProfileMutation implements Mutation<UpdateUserProfileMutation.Data, UpdateUserProfileMutation.Data, UpdateUserProfileMutation.Variables> {
  /**
   * Full mutation text. The five non-null String variables are bundled into one input object, and
   * the selection lists the thirteen fields that UpdateUserProfile.$responseFields reads, in the
   * same order. It holds the same text as QUERY_DOCUMENT.
   */
  public static final String OPERATION_DEFINITION = "mutation updateUserProfile($name: String!, $email: String!, $phone: String!, $dob: String!, $gender: String!) {\n"
      + "  updateUserProfile(input: {name: $name, email: $email, phone: $phone, dob: $dob, gender: $gender}) {\n"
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
   * This is the text that queryDocument() sends. A field added to this selection also needs an
   * entry in UpdateUserProfile.$responseFields and in its mapper and marshaller, otherwise the
   * reply carries it but nothing reads it.
   */
  public static final String QUERY_DOCUMENT = "mutation updateUserProfile($name: String!, $email: String!, $phone: String!, $dob: String!, $gender: String!) {\n"
      + "  updateUserProfile(input: {name: $name, email: $email, phone: $phone, dob: $dob, gender: $gender}) {\n"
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
   * One stateless name object that name() returns for every instance. Its string matches the
   * operation name in the document text.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "updateUserProfile";
    }
  };

  /**
   * Built once in the constructor and never reassigned, so every call to variables() returns the
   * same object.
   */
  private final UpdateUserProfileMutation.Variables variables;

  /**
   * Each argument is checked before Variables is built, so a null argument fails here rather than
   * later, when the request is written.
   */
  public UpdateUserProfileMutation(@Nonnull String name, @Nonnull String email, @Nonnull String phone,
      @Nonnull String dob, @Nonnull String gender) {
    Utils.checkNotNull(name, "name == null");
    Utils.checkNotNull(email, "email == null");
    Utils.checkNotNull(phone, "phone == null");
    Utils.checkNotNull(dob, "dob == null");
    Utils.checkNotNull(gender, "gender == null");
    variables = new UpdateUserProfileMutation.Variables(name, email, phone, dob, gender);
  }

  @Override
  public String operationId() {
    // Returns the same fixed identifier string for every instance, whatever the variables.
    return "910cc31454c4812dbeaa06d94784362adb3d1ec0e38bb3cb4e7280d584b053b9";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdateUserProfileMutation.Data wrapData(UpdateUserProfileMutation.Data data) {
    return data;
  }

  @Override
  public UpdateUserProfileMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UpdateUserProfileMutation.Data> responseFieldMapper() {
    // Creates a new Data.Mapper on each call, and each one carries its own nested
    // UpdateUserProfile.Mapper.
    return new UpdateUserProfileMutation.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * An alternative to the five-argument constructor that lets the fields be set by name, in any
   * order.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    @Nonnull
    private String name;

    @Nonnull
    private String email;

    @Nonnull
    private String phone;

    @Nonnull
    private String dob;

    @Nonnull
    private String gender;

    Builder() {
    }

    /**
     * Each setter returns the builder for chaining. Calling a setter twice keeps the last value.
     */
    public Builder name(@Nonnull String name) {
      this.name = name;
      return this;
    }

    public Builder email(@Nonnull String email) {
      this.email = email;
      return this;
    }

    public Builder phone(@Nonnull String phone) {
      this.phone = phone;
      return this;
    }

    public Builder dob(@Nonnull String dob) {
      this.dob = dob;
      return this;
    }

    public Builder gender(@Nonnull String gender) {
      this.gender = gender;
      return this;
    }

    /**
     * Checks the fields in order and fails on the first one still null. For example, a builder
     * given only name and email fails at the phone check. The constructor then checks the same
     * values a second time.
     */
    public UpdateUserProfileMutation build() {
      Utils.checkNotNull(name, "name == null");
      Utils.checkNotNull(email, "email == null");
      Utils.checkNotNull(phone, "phone == null");
      Utils.checkNotNull(dob, "dob == null");
      Utils.checkNotNull(gender, "gender == null");
      return new UpdateUserProfileMutation(name, email, phone, dob, gender);
    }
  }

  /**
   * Immutable holder of the five input values. The constructor fills the fields and valueMap
   * together, so both always hold the same values.
   */
  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final String name;

    @Nonnull
    private final String email;

    @Nonnull
    private final String phone;

    @Nonnull
    private final String dob;

    @Nonnull
    private final String gender;

    /**
     * Insertion-ordered, so valueMap() lists the variables as name, email, phone, dob, gender. It
     * is marked transient, so Java serialization skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Does no null checks itself. The outer constructor and Builder.build() check every value
     * before calling it.
     */
    Variables(@Nonnull String name, @Nonnull String email, @Nonnull String phone,
        @Nonnull String dob, @Nonnull String gender) {
      this.name = name;
      this.email = email;
      this.phone = phone;
      this.dob = dob;
      this.gender = gender;
      // These keys must match the $-names in the document text, because the argument map in
      // Data.$responseFields refers to variables by these names.
      this.valueMap.put("name", name);
      this.valueMap.put("email", email);
      this.valueMap.put("phone", phone);
      this.valueMap.put("dob", dob);
      this.valueMap.put("gender", gender);
    }

    @Nonnull
    public String name() {
      return name;
    }

    @Nonnull
    public String email() {
      return email;
    }

    @Nonnull
    public String phone() {
      return phone;
    }

    @Nonnull
    public String dob() {
      return dob;
    }

    @Nonnull
    public String gender() {
      return gender;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Wraps the map in a read-only view on each call, so callers cannot add or remove variables
      // through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the five values in the same order as valueMap. The keys here must also match the
      // document's variable names.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("name", name);
          writer.writeString("email", email);
          writer.writeString("phone", phone);
          writer.writeString("dob", dob);
          writer.writeString("gender", gender);
        }
      };
    }
  }

  /**
   * The top-level result, holding the single updateUserProfile object, which may be null.
   */
  public static class Data implements Operation.Data {
    /**
     * Declares one object field named updateUserProfile whose input argument is a five-entry map.
     * Each entry is marked with kind Variable and a variableName, so its value comes from the
     * Variables by name rather than being written inline. The true flag marks the field nullable,
     * and the empty list means no conditions apply.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("updateUserProfile", "updateUserProfile", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(5)
          .put("name", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "name")
          .build())
          .put("email", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "email")
          .build())
          .put("phone", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "phone")
          .build())
          .put("dob", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "dob")
          .build())
          .put("gender", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "gender")
          .build())
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final UpdateUserProfile updateUserProfile;

    /**
     * Caches for toString and hashCode, declared volatile so a value computed on one thread is
     * visible to others. A race can only compute the same value twice, because the fields are
     * final.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Accepts null for a missing result.
     */
    public Data(@Nullable UpdateUserProfile updateUserProfile) {
      this.updateUserProfile = updateUserProfile;
    }

    /**
     * update user profile
     */
    @Nullable
    public UpdateUserProfile updateUserProfile() {
      return this.updateUserProfile;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes a null object when there is no result, instead of calling a marshaller on null.
          writer.writeObject($responseFields[0], updateUserProfile != null ? updateUserProfile.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // The string is built on the first call and reused afterwards. It embeds
      // UpdateUserProfile.toString(), which is itself cached.
      if ($toString == null) {
        $toString = "Data{"
          + "updateUserProfile=" + updateUserProfile
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Two Data objects are equal when their nested results are both null or equal by
      // UpdateUserProfile.equals. Because the check uses instanceof, an instance of a Data
      // subclass can also compare equal.
      if (o instanceof UpdateUserProfileMutation.Data) {
        UpdateUserProfileMutation.Data that = (UpdateUserProfileMutation.Data) o;
        return ((this.updateUserProfile == null) ? (that.updateUserProfile == null) : this.updateUserProfile.equals(that.updateUserProfile));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // $hashCode is written before the flag, so a thread that sees the flag set also sees the
      // hash. With a null result the value is 1 * 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (updateUserProfile == null) ? 0 : updateUserProfile.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpdateUserProfileMutation.Data> {
      /**
       * Created once per Data.Mapper and reused for every map() call. It holds no state between
       * calls.
       */
      final UpdateUserProfile.Mapper updateUserProfileFieldMapper = new UpdateUserProfile.Mapper();

      @Override
      public UpdateUserProfileMutation.Data map(ResponseReader reader) {
        // readObject receives a callback that delegates reading the nested object's fields to the
        // shared nested mapper.
        final UpdateUserProfile updateUserProfile = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UpdateUserProfile>() {
          @Override
          public UpdateUserProfile read(ResponseReader reader) {
            return updateUserProfileFieldMapper.map(reader);
          }
        });
        return new UpdateUserProfileMutation.Data(updateUserProfile);
      }
    }
  }

  /**
   * update user profile
   */
  public static class UpdateUserProfile {
    /**
     * The index order here is shared by marshaller() and Mapper.map(). Index 0 is __typename, the
     * only field marked non-null (false). Indices 5 to 7 are the three booleans, and the rest are
     * nullable strings. Reordering entries means changing the indices in both methods.
     */
    static final ResponseField[] $responseFields = {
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

    /**
     * Never null, because the constructor rejects null.
     */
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

    /**
     * Uses the same lazy, volatile caching scheme as Data.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public UpdateUserProfile(@Nonnull String __typename, @Nullable String uuid,
        @Nullable String name, @Nullable String email, @Nullable String phone,
        @Nullable Boolean verify_phone, @Nullable Boolean verify_email, @Nullable Boolean active,
        @Nullable String legacy_id, @Nullable String photo, @Nullable String dob,
        @Nullable String gender, @Nullable String facebook_id) {
      // Only __typename is checked. The other twelve fields may be null, matching their nullable
      // entries in $responseFields.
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

    /**
     * User ID
     */
    @Nullable
    public String uuid() {
      return this.uuid;
    }

    /**
     * User Name
     */
    @Nullable
    public String name() {
      return this.name;
    }

    /**
     * User Email
     */
    @Nullable
    public String email() {
      return this.email;
    }

    /**
     * User Phone
     */
    @Nullable
    public String phone() {
      return this.phone;
    }

    /**
     * User Phone Verify
     */
    @Nullable
    public Boolean verify_phone() {
      return this.verify_phone;
    }

    /**
     * User Email Verify
     */
    @Nullable
    public Boolean verify_email() {
      return this.verify_email;
    }

    /**
     * User Active
     */
    @Nullable
    public Boolean active() {
      return this.active;
    }

    /**
     * User Legacy ID
     */
    @Nullable
    public String legacy_id() {
      return this.legacy_id;
    }

    /**
     * User Photo
     */
    @Nullable
    public String photo() {
      return this.photo;
    }

    /**
     * User Date Of Birth
     */
    @Nullable
    public String dob() {
      return this.dob;
    }

    /**
     * User Gender
     */
    @Nullable
    public String gender() {
      return this.gender;
    }

    /**
     * User Facebook ID
     */
    @Nullable
    public String facebook_id() {
      return this.facebook_id;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Each write pairs a value with a $responseFields index, and that index decides the
          // output name and type. A mismatched index would put a value under the wrong key.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], uuid);
          writer.writeString($responseFields[2], name);
          writer.writeString($responseFields[3], email);
          writer.writeString($responseFields[4], phone);
          // These use writeBoolean to match the forBoolean entries at indices 5 to 7.
          writer.writeBoolean($responseFields[5], verify_phone);
          writer.writeBoolean($responseFields[6], verify_email);
          writer.writeBoolean($responseFields[7], active);
          writer.writeString($responseFields[8], legacy_id);
          writer.writeString($responseFields[9], photo);
          writer.writeString($responseFields[10], dob);
          writer.writeString($responseFields[11], gender);
          writer.writeString($responseFields[12], facebook_id);
        }
      };
    }

    @Override
    public String toString() {
      // Lists all thirteen fields and prints null for absent ones. The string is computed once and
      // then cached.
      if ($toString == null) {
        $toString = "UpdateUserProfile{"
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
      if (o instanceof UpdateUserProfile) {
        UpdateUserProfile that = (UpdateUserProfile) o;
        // __typename needs no null check because the constructor guarantees it. Every other field
        // is compared null-safely, and the Boolean fields compare by value rather than by
        // identity.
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
      // Multiplies h by 1000003 and then XORs in each field's hash, in declaration order. Moving a
      // value to a different field changes the result. A null field XORs in 0 but still takes the
      // multiply, and int overflow wraps silently. The first step gives h = 1 * 1000003 ^
      // __typename.hashCode().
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
        // The hash is stored before the flag is set, so any reader that sees the flag also sees
        // the stored hash.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpdateUserProfile> {
      @Override
      public UpdateUserProfile map(ResponseReader reader) {
        // Reads the fields in $responseFields order. If the reader returns null for __typename,
        // the constructor fails; a null for any other field is kept.
        final String __typename = reader.readString($responseFields[0]);
        final String uuid = reader.readString($responseFields[1]);
        final String name = reader.readString($responseFields[2]);
        final String email = reader.readString($responseFields[3]);
        final String phone = reader.readString($responseFields[4]);
        // Indices 5 to 7 are read with readBoolean to match their forBoolean definitions.
        final Boolean verify_phone = reader.readBoolean($responseFields[5]);
        final Boolean verify_email = reader.readBoolean($responseFields[6]);
        final Boolean active = reader.readBoolean($responseFields[7]);
        final String legacy_id = reader.readString($responseFields[8]);
        final String photo = reader.readString($responseFields[9]);
        final String dob = reader.readString($responseFields[10]);
        final String gender = reader.readString($responseFields[11]);
        final String facebook_id = reader.readString($responseFields[12]);
        // The constructor arguments follow the same order as the reads and the field list.
        return new UpdateUserProfile(__typename, uuid, name, email, phone, verify_phone, verify_email, active, legacy_id, photo, dob, gender, facebook_id);
      }
    }
  }
}
