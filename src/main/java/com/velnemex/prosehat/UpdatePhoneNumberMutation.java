/*
 * Describes one GraphQL mutation for the Apollo client: it sends a single required string
 * variable, token, and reads back one object of thirteen scalar fields. A caller creates the
 * operation through the constructor or Builder. The client sends queryDocument() together with the
 * values held by Variables, then gives the response to Data.Mapper, which hands the nested object
 * to UpdatePhoneNumber.Mapper. Each RESPONSE_FIELDS array is shared by a mapper and its
 * marshaller, so reading and writing use the same field descriptors at the same indexes. Data and
 * UpdatePhoneNumber are immutable and cache their toString and hashCode results after the first
 * call.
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

public final class UpdatePhoneNumberMutation implements Mutation<UpdatePhoneNumberMutation.Data, UpdatePhoneNumberMutation.Data, UpdatePhoneNumberMutation.Variables> {
  /**
   * The mutation text sent to the server; $token is declared String!, so the server requires a
   * value. Adding a selected field here also means adding it to UpdatePhoneNumber.RESPONSE_FIELDS,
   * its constructor and its Mapper, otherwise the value in the response is never read.
   */
  public static final String OPERATION_DEFINITION = "mutation updatePhoneNumber($token: String!) {\n"
      + "  updatePhoneNumber(input: {token: $token}) {\n"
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
   * The definition contains no fragment spreads, so the full document is the definition alone.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance for every operation object; the name it returns matches the operation name
   * written after "mutation" in the definition.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "updatePhoneNumber";
    }
  };

  private final UpdatePhoneNumberMutation.Variables variables;

  /**
   * Fails fast through Utils.checkNotNull with the message "token == null", so a Variables object
   * never holds a null token.
   */
  public UpdatePhoneNumberMutation(@Nonnull String token) {
    Utils.checkNotNull(token, "token == null");
    variables = new UpdatePhoneNumberMutation.Variables(token);
  }

  @Override
  public String operationId() {
    // A constant that does not depend on the token, so every instance reports the same id.
    return "2e2cce685a4aaf4f28f6be2e98388e7313cc71d6f3625cf77f630d04f42bafec";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdatePhoneNumberMutation.Data wrapData(UpdatePhoneNumberMutation.Data data) {
    return data;
  }

  @Override
  public UpdatePhoneNumberMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UpdatePhoneNumberMutation.Data> responseFieldMapper() {
    return new UpdatePhoneNumberMutation.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * An alternative to the constructor; the null check is deferred until Builder.build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds the single token value in two forms: valueMap for lookup by name and marshaller() for
   * writing the request's variables JSON.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * LinkedHashMap keeps the insertion order; transient excludes the map from Java serialization
     * of this object.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @Nonnull
    private final String token;

    /**
     * Package-private; both public paths, the outer constructor and Builder.build(), reject a null
     * token before reaching this point.
     */
    Variables(@Nonnull String token) {
      this.token = token;
      this.valueMap.put("token", token);
    }

    @Nonnull
    public String token() {
      return token;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view of the backing map and cannot add or replace variables
      // through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // The key "token" must match the $token name in OPERATION_DEFINITION; renaming one without
      // the other leaves the variable unbound.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("token", token);
        }
      };
    }
  }

  /**
   * Root of the response, holding only the updatePhoneNumber field, which may be null.
   */
  public static class Data implements Operation.Data {
    /**
     * The single descriptor records the field's arguments, with the input.token argument marked as
     * a reference to the variable named token rather than a literal value; the true flag marks the
     * field as optional.
     */
    static final ResponseField[] RESPONSE_FIELDS = {
      ResponseField.forObject("updatePhoneNumber", "updatePhoneNumber", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(1)
        .put("token", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "token")
        .build())
      .build())
    .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final UpdatePhoneNumberMutation.UpdatePhoneNumber updatePhoneNumber;

    public Data(@Nullable UpdatePhoneNumberMutation.UpdatePhoneNumber updatePhoneNumber) {
      this.updatePhoneNumber = updatePhoneNumber;
    }

    public @Nullable UpdatePhoneNumberMutation.UpdatePhoneNumber updatePhoneNumber() {
      return this.updatePhoneNumber;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes null when the nested object is absent, otherwise delegates to the nested
          // object's own marshaller.
          writer.writeObject(RESPONSE_FIELDS[0], updatePhoneNumber != null ? updatePhoneNumber.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built once and reused; every field is final, so the cached text never goes stale.
      if ($toString == null) {
        $toString = "Data{"
          + "updatePhoneNumber=" + updatePhoneNumber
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
        // A null-aware comparison: two Data objects whose nested objects are both null are equal.
        return ((this.updatePhoneNumber == null) ? (that.updatePhoneNumber == null) : this.updatePhoneNumber.equals(that.updatePhoneNumber));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // A separate flag is used rather than testing $hashCode for 0, so a computed hash of 0 is
      // also cached. With a null nested object, h = 1 * 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (updatePhoneNumber == null) ? 0 : updatePhoneNumber.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Volatile, so a cached value written by one thread is visible to the others; at worst, two
     * threads compute the same value.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Turns the response's root object into Data, reusing one nested mapper for every map call.
     */
    public static final class Mapper implements ResponseFieldMapper<UpdatePhoneNumberMutation.Data> {
      final UpdatePhoneNumberMutation.UpdatePhoneNumber.Mapper updatePhoneNumberFieldMapper = new UpdatePhoneNumberMutation.UpdatePhoneNumber.Mapper();

      @Override
      public UpdatePhoneNumberMutation.Data map(ResponseReader reader) {
        // readObject gives the inner ObjectReader a reader for the nested object, and that reader
        // delegates to updatePhoneNumberFieldMapper.
        UpdatePhoneNumberMutation.UpdatePhoneNumber updatePhoneNumber = reader.readObject(RESPONSE_FIELDS[0], new ResponseReader.ObjectReader<UpdatePhoneNumberMutation.UpdatePhoneNumber>() {
          @Override
          public UpdatePhoneNumberMutation.UpdatePhoneNumber read(ResponseReader reader) {
            return updatePhoneNumberFieldMapper.map(reader);
          }
        });
        return new UpdatePhoneNumberMutation.Data(updatePhoneNumber);
      }
    }
  }

  /**
   * The object returned by the mutation: thirteen scalar values, with __typename the only one that
   * cannot be null.
   */
  public static class UpdatePhoneNumber {
    /**
     * Indexes 0 to 12 are used directly by marshaller() and Mapper.map(), so reordering this array
     * means renumbering both lists. Only __typename is declared non-optional, with false.
     */
    static final ResponseField[] RESPONSE_FIELDS = {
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
    final String typename;

    @Nullable
    final String uuid;

    @Nullable
    final String name;

    @Nullable
    final String email;

    @Nullable
    final String phone;

    @Nullable
    final Boolean verifyPhone;

    @Nullable
    final Boolean verifyEmail;

    @Nullable
    final Boolean active;

    @Nullable
    final String legacyId;

    @Nullable
    final String photo;

    @Nullable
    final String dob;

    @Nullable
    final String gender;

    @Nullable
    final String facebookId;

    public UpdatePhoneNumber(@Nonnull String typename, @Nullable String uuid, @Nullable String name, @Nullable String email, @Nullable String phone, @Nullable Boolean verifyPhone, @Nullable Boolean verifyEmail, @Nullable Boolean active, @Nullable String legacyId, @Nullable String photo, @Nullable String dob, @Nullable String gender, @Nullable String facebookId) {
      // Only typename is checked; a null value here throws with the message "__typename == null",
      // and every other argument may be null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.uuid = uuid;
      this.name = name;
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
      return this.name;
    }

    public @Nullable String email() {
      return this.email;
    }

    public @Nullable String phone() {
      return this.phone;
    }

    /**
     * Accessors for snake_case response fields keep the response name, while the backing fields
     * use camelCase.
     */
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
          // Writes each field in array index order, matching the order in which Mapper.map() reads
          // them; booleans go through writeBoolean and all others through writeString.
          writer.writeString(RESPONSE_FIELDS[0], typename);
          writer.writeString(RESPONSE_FIELDS[1], uuid);
          writer.writeString(RESPONSE_FIELDS[2], name);
          writer.writeString(RESPONSE_FIELDS[3], email);
          writer.writeString(RESPONSE_FIELDS[4], phone);
          writer.writeBoolean(RESPONSE_FIELDS[5], verifyPhone);
          writer.writeBoolean(RESPONSE_FIELDS[6], verifyEmail);
          writer.writeBoolean(RESPONSE_FIELDS[7], active);
          writer.writeString(RESPONSE_FIELDS[8], legacyId);
          writer.writeString(RESPONSE_FIELDS[9], photo);
          writer.writeString(RESPONSE_FIELDS[10], dob);
          writer.writeString(RESPONSE_FIELDS[11], gender);
          writer.writeString(RESPONSE_FIELDS[12], facebookId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Labels use the response names, such as verify_phone, rather than the Java field names.
        $toString = "UpdatePhoneNumber{"
          + "__typename=" + typename + ", "
          + "uuid=" + uuid + ", "
          + "name=" + name + ", "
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
      if (o instanceof UpdatePhoneNumber) {
        UpdatePhoneNumber that = (UpdatePhoneNumber) o;
        // typename is compared without a null check because the constructor guarantees it is
        // non-null; every other field uses a null-aware comparison.
        return this.typename.equals(that.typename)
         && ((this.uuid == null) ? (that.uuid == null) : this.uuid.equals(that.uuid))
         && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
         && ((this.email == null) ? (that.email == null) : this.email.equals(that.email))
         && ((this.phone == null) ? (that.phone == null) : this.phone.equals(that.phone))
         && ((this.verifyPhone == null) ? (that.verifyPhone == null) : this.verifyPhone.equals(that.verifyPhone))
         && ((this.verifyEmail == null) ? (that.verifyEmail == null) : this.verifyEmail.equals(that.verifyEmail))
         && ((this.active == null) ? (that.active == null) : this.active.equals(that.active))
         && ((this.legacyId == null) ? (that.legacyId == null) : this.legacyId.equals(that.legacyId))
         && ((this.photo == null) ? (that.photo == null) : this.photo.equals(that.photo))
         && ((this.dob == null) ? (that.dob == null) : this.dob.equals(that.dob))
         && ((this.gender == null) ? (that.gender == null) : this.gender.equals(that.gender))
         && ((this.facebookId == null) ? (that.facebookId == null) : this.facebookId.equals(that.facebookId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starting from h = 1, each field multiplies h by 1000003 and then XORs in that field's
      // hash, or 0 when it is null. The first step gives 1000003 ^ typename.hashCode(). Because a
      // null field still multiplies h, the same value in a different field yields a different
      // hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.typename.hashCode();
        h *= 1000003;
        h ^= (uuid == null) ? 0 : uuid.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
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
        // The flag is set after $hashCode, so a thread that sees the flag as true also sees the
        // stored hash, since both fields are volatile.
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<UpdatePhoneNumberMutation.UpdatePhoneNumber> {
      @Override
      public UpdatePhoneNumberMutation.UpdatePhoneNumber map(ResponseReader reader) {
        // Reads each field by its descriptor; a response without __typename makes the constructor
        // call below throw.
        final String $__typename = reader.readString(RESPONSE_FIELDS[0]);
        final String uuid = reader.readString(RESPONSE_FIELDS[1]);
        final String name = reader.readString(RESPONSE_FIELDS[2]);
        final String email = reader.readString(RESPONSE_FIELDS[3]);
        final String phone = reader.readString(RESPONSE_FIELDS[4]);
        final Boolean verifyPhone = reader.readBoolean(RESPONSE_FIELDS[5]);
        final Boolean verifyEmail = reader.readBoolean(RESPONSE_FIELDS[6]);
        final Boolean active = reader.readBoolean(RESPONSE_FIELDS[7]);
        final String legacyId = reader.readString(RESPONSE_FIELDS[8]);
        final String photo = reader.readString(RESPONSE_FIELDS[9]);
        final String dob = reader.readString(RESPONSE_FIELDS[10]);
        final String gender = reader.readString(RESPONSE_FIELDS[11]);
        final String facebookId = reader.readString(RESPONSE_FIELDS[12]);
        return new UpdatePhoneNumberMutation.UpdatePhoneNumber($__typename, uuid, name, email, phone, verifyPhone, verifyEmail, active, legacyId, photo, dob, gender, facebookId);
      }
    }
  }

  /**
   * A mutable, chainable way to set the token before creating the operation.
   */
  public static final class Builder {
    @Nonnull
    private String token;

    Builder() {
    }

    /**
     * Accepts null without complaint and returns the same builder so calls can be chained;
     * validation happens only in build().
     */
    public UpdatePhoneNumberMutation.Builder token(@Nonnull String token) {
      this.token = token;
      return this;
    }

    public UpdatePhoneNumberMutation build() {
      // Throws if token() was never called or was given null, so build() cannot produce an
      // operation without a token.
      Utils.checkNotNull(token, "token == null");
      return new UpdatePhoneNumberMutation(token);
    }
  }
}
