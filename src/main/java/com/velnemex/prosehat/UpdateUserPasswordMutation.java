/*
 * Builds a GraphQL mutation that changes a user's password and decodes what the server sends back.
 * The constructor or Builder null-checks the three password strings and stores them in Variables,
 * whose marshaller writes them as the String inputs that OPERATION_DEFINITION declares. A response
 * is turned into Data by Data.Mapper, which reads the one updateUserPassword object and passes its
 * nested reader to UpdateUserPassword.Mapper, which reads thirteen scalar fields by index from
 * UpdateUserPassword.fields. Both result classes are immutable, cache toString and hashCode in
 * volatile fields, and can be written back out through marshallers that use the same field arrays.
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

public final class UpdateUserPasswordMutation implements Mutation<UpdateUserPasswordMutation.Data, UpdateUserPasswordMutation.Data, UpdateUserPasswordMutation.Variables> {
  /**
   * The selection set names the same thirteen fields that UpdateUserPassword.fields declares; a
   * field added here is only read into the result if it is also added to that array, the
   * constructor and the mapper.
   */
  public static final String OPERATION_DEFINITION = "mutation updateUserPassword($new_password: String!, $old_password: String!, $new_password_confirmation: String!) {\n"
      + "  updateUserPassword(input: {new_password: $new_password, old_password: $old_password, new_password_confirmation: $new_password_confirmation}) {\n"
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
   * Same string as OPERATION_DEFINITION; queryDocument() returns this one.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance serves every mutation object, since the name never varies.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "updateUserPassword";
    }
  };

  private final UpdateUserPasswordMutation.Variables variables;

  /**
   * Each argument is null-checked before Variables is built, so a mutation never holds a null
   * input; empty strings are not rejected here.
   */
  public UpdateUserPasswordMutation(@Nonnull String new_password, @Nonnull String old_password,
      @Nonnull String new_password_confirmation) {
    Utils.checkNotNull(new_password, "new_password == null");
    Utils.checkNotNull(old_password, "old_password == null");
    Utils.checkNotNull(new_password_confirmation, "new_password_confirmation == null");
    variables = new UpdateUserPasswordMutation.Variables(new_password, old_password, new_password_confirmation);
  }

  @Override
  public String operationId() {
    // A fixed identifier that is not derived from OPERATION_DEFINITION in this code, so editing
    // the query text leaves it unchanged.
    return "e37c950e6b853594d3087b2d0414d56f7dba59fa1a15fd9273ef4d0f0261750e";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdateUserPasswordMutation.Data wrapData(UpdateUserPasswordMutation.Data data) {
    return data;
  }

  @Override
  public UpdateUserPasswordMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UpdateUserPasswordMutation.Data> responseFieldMapper() {
    // A new mapper per call; it holds only a child mapper and no per-response state.
    return new UpdateUserPasswordMutation.Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * All three values start as null and the setters accept anything, null included; nothing is
   * checked until build(). Calling a setter twice keeps the last value.
   */
  public static final class Builder {
    private @Nonnull String new_password;

    private @Nonnull String old_password;

    private @Nonnull String new_password_confirmation;

    Builder() {
    }

    public Builder new_password(@Nonnull String new_password) {
      this.new_password = new_password;
      return this;
    }

    public Builder old_password(@Nonnull String old_password) {
      this.old_password = old_password;
      return this;
    }

    public Builder new_password_confirmation(@Nonnull String new_password_confirmation) {
      this.new_password_confirmation = new_password_confirmation;
      return this;
    }

    /**
     * A setter that was never called, or was given null, fails here with a message naming the
     * missing field, before the constructor repeats the same checks.
     */
    public UpdateUserPasswordMutation build() {
      Utils.checkNotNull(new_password, "new_password == null");
      Utils.checkNotNull(old_password, "old_password == null");
      Utils.checkNotNull(new_password_confirmation, "new_password_confirmation == null");
      return new UpdateUserPasswordMutation(new_password, old_password, new_password_confirmation);
    }
  }

  /**
   * Each value is held twice: in a plain field for the accessors and the marshaller, and in
   * valueMap for valueMap(). The constructor fills both, so they always agree.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull String new_password;

    private final @Nonnull String old_password;

    private final @Nonnull String new_password_confirmation;

    /**
     * LinkedHashMap keeps insertion order, so valueMap() lists new_password, old_password and
     * new_password_confirmation in that order.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull String new_password, @Nonnull String old_password,
        @Nonnull String new_password_confirmation) {
      this.new_password = new_password;
      this.old_password = old_password;
      this.new_password_confirmation = new_password_confirmation;
      // The keys must match the $ variable names in OPERATION_DEFINITION, without the $.
      this.valueMap.put("new_password", new_password);
      this.valueMap.put("old_password", old_password);
      this.valueMap.put("new_password_confirmation", new_password_confirmation);
    }

    public @Nonnull String new_password() {
      return new_password;
    }

    public @Nonnull String old_password() {
      return old_password;
    }

    public @Nonnull String new_password_confirmation() {
      return new_password_confirmation;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view, so they cannot change the stored inputs through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The names written here must match the declared variables; a renamed key would leave
          // the matching String! variable unset.
          writer.writeString("new_password", new_password);
          writer.writeString("old_password", old_password);
          writer.writeString("new_password_confirmation", new_password_confirmation);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] fields = {
        ResponseField.forObject("updateUserPassword", "updateUserPassword", new UnmodifiableMapBuilder<String, Object>(1)
          .put("input", new UnmodifiableMapBuilder<String, Object>(3)
            .put("new_password", new UnmodifiableMapBuilder<String, Object>(2)
              .put("kind", "Variable")
              .put("variableName", "new_password").build()
            )
            .put("old_password", new UnmodifiableMapBuilder<String, Object>(2)
              .put("kind", "Variable")
              .put("variableName", "old_password").build()
            )
            .put("new_password_confirmation", new UnmodifiableMapBuilder<String, Object>(2)
              .put("kind", "Variable")
              .put("variableName", "new_password_confirmation").build()
            )    
          .build()
        ).build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable UpdateUserPasswordMutation.UpdateUserPassword updateUserPassword;

    /**
     * The cached string and hash are filled on first use. Since the object is immutable, two
     * threads that race here compute the same value, and volatile makes the stored value visible
     * to other threads.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UpdateUserPasswordMutation.UpdateUserPassword updateUserPassword) {
      this.updateUserPassword = updateUserPassword;
    }

    public @Nullable UpdateUserPasswordMutation.UpdateUserPassword updateUserPassword() {
      return this.updateUserPassword;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null child is written as a null object, so no nested marshaller is called.
          writer.writeObject(fields[0], updateUserPassword != null ? updateUserPassword.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "updateUserPassword=" + updateUserPassword
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpdateUserPasswordMutation.Data) {
        UpdateUserPasswordMutation.Data that = (UpdateUserPasswordMutation.Data) o;
        // Null-safe comparison, so two Data objects with a null result are equal.
        return ((this.updateUserPassword == null) ? (that.updateUserPassword == null) : this.updateUserPassword.equals(that.updateUserPassword));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The hash is computed once and then reused. With a null result it is 1 * 1000003 ^ 0 =
      // 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (updateUserPassword == null) ? 0 : updateUserPassword.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpdateUserPasswordMutation.Data> {
      /**
       * Created once per Data.Mapper and reused for every map call, because it keeps no state
       * between calls.
       */
      final UpdateUserPasswordMutation.UpdateUserPassword.Mapper updateUserPasswordFieldMapper = new UpdateUserPasswordMutation.UpdateUserPassword.Mapper();

      @Override
      public UpdateUserPasswordMutation.Data map(ResponseReader reader) {
        // The object reader is handed a reader scoped to the nested updateUserPassword object, so
        // the child mapper's field indexes refer to UpdateUserPassword.fields.
        final UpdateUserPasswordMutation.UpdateUserPassword updateUserPassword = reader.readObject(fields[0], new ResponseReader.ObjectReader<UpdateUserPasswordMutation.UpdateUserPassword>() {
          @Override
          public UpdateUserPasswordMutation.UpdateUserPassword read(ResponseReader reader) {
            return updateUserPasswordFieldMapper.map(reader);
          }
        });
        return new UpdateUserPasswordMutation.Data(updateUserPassword);
      }
    }
  }

  public static class UpdateUserPassword {
    /**
     * The index order of this array is a contract: the marshaller and the Mapper both address
     * fields by position. Only __typename is non-optional (false); the other twelve fields are
     * optional.
     */
    static final ResponseField[] fields = {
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

    final @Nonnull String typename;

    final @Nullable String uuid;

    /**
     * Holds the GraphQL field name; the accessor for it is name().
     */
    final @Nullable String userName;

    final @Nullable String email;

    final @Nullable String phone;

    final @Nullable Boolean verifyPhone;

    final @Nullable Boolean verifyEmail;

    final @Nullable Boolean active;

    final @Nullable String legacyId;

    final @Nullable String photo;

    final @Nullable String dob;

    final @Nullable String gender;

    final @Nullable String facebookId;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public UpdateUserPassword(@Nonnull String typename, @Nullable String uuid,
        @Nullable String userName, @Nullable String email, @Nullable String phone, @Nullable Boolean verifyPhone,
        @Nullable Boolean verifyEmail, @Nullable Boolean active, @Nullable String legacyId,
        @Nullable String photo, @Nullable String dob,
        @Nullable String gender, @Nullable String facebookId) {
      // __typename is the only required value; a response without it fails here, while every other
      // field may be null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.uuid = uuid;
      this.userName = userName;
      this.email = email;
      this.phone = phone;
      this.verifyPhone = verifyPhone;
      this.verifyEmail = verifyEmail;
      this.active = active;
      this.legacyId = legacyId;
      this.photo = photo;
      this.dob = dob;
      this.gender = gender;
      this.facebookId = facebookId;
    }

    public @Nonnull String __typename() {
      return this.typename;
    }

    public @Nullable String uuid() {
      return this.uuid;
    }

    public @Nullable String name() {
      return this.userName;
    }
    
    public @Nullable String email() {
      return this.email;
    }

    public @Nullable String phone() {
      return this.phone;
    }

    public @Nullable Boolean verify_phone() {
      return this.verifyPhone;
    }

    public @Nullable Boolean verify_email() {
      return this.verifyEmail;
    }

    public @Nullable Boolean active() {
      return this.active;
    }

    public @Nullable String legacy_id() {
      return this.legacyId;
    }

    public @Nullable String photo() {
      return this.photo;
    }

    public @Nullable String dob() {
      return this.dob;
    }

    public @Nullable String gender() {
      return this.gender;
    }

    public @Nullable String facebook_id() {
      return this.facebookId;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Each index must match the array above; for example, fields[5] is verify_phone and is
          // written with writeBoolean because it was declared with forBoolean.
          writer.writeString(fields[0], typename);
          writer.writeString(fields[1], uuid);
          writer.writeString(fields[2], userName);
          writer.writeString(fields[3], email);
          writer.writeString(fields[4], phone);
          writer.writeBoolean(fields[5], verifyPhone);
          writer.writeBoolean(fields[6], verifyEmail);
          writer.writeBoolean(fields[7], active);
          writer.writeString(fields[8], legacyId);
          writer.writeString(fields[9], photo);
          writer.writeString(fields[10], dob);
          writer.writeString(fields[11], gender);
          writer.writeString(fields[12], facebookId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // The labels use the GraphQL field names, not the Java field names, so userName prints as
        // name.
        $toString = "UpdateUserPassword{"
          + "__typename=" + typename + ", "
          + "uuid=" + uuid + ", "
          + "name=" + userName + ", "
          + "email=" + email + ", "
          + "phone=" + phone + ", "
          + "verify_phone=" + verifyPhone + ", "
          + "verify_email=" + verifyEmail + ", "
          + "active=" + active + ", "
          + "legacy_id=" + legacyId + ", "
          + "photo=" + photo + ", "
          + "dob=" + dob + ", "
          + "gender=" + gender + ", "
          + "facebook_id=" + facebookId
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpdateUserPasswordMutation.UpdateUserPassword) {
        UpdateUserPasswordMutation.UpdateUserPassword that = (UpdateUserPasswordMutation.UpdateUserPassword) o;
        // typename can be compared directly because the constructor guarantees it is non-null; the
        // other fields use null-safe checks.
        return this.typename.equals(that.typename)
         && ((this.uuid == null) ? (that.uuid == null) : this.uuid.equals(that.uuid))
         && ((this.userName == null) ? (that.userName == null) : this.userName.equals(that.userName))
         && ((this.email == null) ? (that.email == null) : this.email.equals(that.email))
         && ((this.phone == null) ? (that.phone == null) : this.phone.equals(that.phone))
         && ((this.verifyPhone == null) ? (that.verifyPhone == null) : this.verifyPhone.equals(that.verifyPhone))
         && ((this.verifyEmail == null) ? (that.verifyEmail == null) : this.verifyEmail.equals(that.verifyEmail))
         && ((this.active== null) ? (that.active == null) : this.active.equals(that.active))
         && ((this.legacyId == null) ? (that.legacyId == null) : this.legacyId.equals(that.legacyId))
         && ((this.photo == null) ? (that.photo == null) : this.photo.equals(that.photo))
         && ((this.dob == null) ? (that.dob == null) : this.dob.equals(that.dob))
         && ((this.gender== null) ? (that.gender == null) : this.gender.equals(that.gender))
         && ((this.facebookId == null) ? (that.facebookId == null) : this.facebookId.equals(that.facebookId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // The hash uses a polynomial: before each field the running value is multiplied by
        // 1000003, and then that field's hash is XORed in, with null counting as 0. The int is
        // allowed to overflow and wrap. After the first field the value is 1000003 ^
        // typename.hashCode(). Because field order changes the result, it must match the order in
        // equals.
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (uuid == null) ? 0 : uuid.hashCode();
        h *= 1000003;
        h ^= (userName == null) ? 0 : userName.hashCode();
        h *= 1000003;
        h ^= (email == null) ? 0 : email.hashCode();
        h *= 1000003;
        h ^= (phone == null) ? 0 : phone.hashCode();
        h *= 1000003;
        h ^= (verifyPhone == null) ? 0 : verifyPhone.hashCode();
        h *= 1000003;
        h ^= (verifyEmail == null) ? 0 : verifyEmail.hashCode();
        h *= 1000003;
        h ^= (active == null) ? 0 : active.hashCode();
        h *= 1000003;
        h ^= (legacyId == null) ? 0 : legacyId.hashCode();
        h *= 1000003;
        h ^= (photo == null) ? 0 : photo.hashCode();
        h *= 1000003;
        h ^= (dob == null) ? 0 : dob.hashCode();
        h *= 1000003;
        h ^= (gender == null) ? 0 : gender.hashCode();
        h *= 1000003;
        h ^= (facebookId == null) ? 0 : facebookId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpdateUserPasswordMutation.UpdateUserPassword> {
      @Override
      public UpdateUserPassword map(ResponseReader reader) {
        // Reads follow the index order of fields, and the thirteen values go to the constructor in
        // the same order. If __typename is absent, the null read here makes the constructor throw.
        final String typename = reader.readString(fields[0]);
        final String uuid = reader.readString(fields[1]);
        final String userName = reader.readString(fields[2]);
        final String email = reader.readString(fields[3]);
        final String phone = reader.readString(fields[4]);
        final Boolean verifyPhone = reader.readBoolean(fields[5]);
        final Boolean verifyEmail = reader.readBoolean(fields[6]);
        final Boolean active = reader.readBoolean(fields[7]);
        final String legacyId = reader.readString(fields[8]);
        final String photo = reader.readString(fields[9]);
        final String dob = reader.readString(fields[10]);
        final String gender = reader.readString(fields[11]);
        final String facebookId = reader.readString(fields[12]);

        return new UpdateUserPassword(typename, uuid, userName, email, phone, verifyPhone, verifyEmail, active, legacyId, photo, dob, gender, facebookId);
      }
    }
  }
}
