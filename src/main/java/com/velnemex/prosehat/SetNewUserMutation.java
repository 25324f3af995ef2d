/*
 * Defines a GraphQL mutation that registers a user from nine input values and reads the reply into
 * immutable value objects. A caller supplies the values through the constructor or through
 * Builder. The constructor rejects null strings and wraps the values in Variables, which hands the
 * client an ordered value map and an input marshaller. The client sends queryDocument with those
 * variables and then parses the reply with responseFieldMapper: Data.Mapper reads the setNewUser
 * object through SetNewUser.Mapper, which reads the nested user through User.Mapper. Each value
 * class can also write itself back through a marshaller in the same field order it was read in.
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

public final class SetNewUserMutation implements Mutation<SetNewUserMutation.Data, SetNewUserMutation.Data, SetNewUserMutation.Variables> {
  /**
   * The $ variable names here must match the keys that Variables puts in its value map and writes
   * in its marshaller. The selected fields must match the ResponseField arrays the mappers read,
   * or those values come back missing.
   */
  public static final String OPERATION_DEFINITION = "mutation setNewUser($name: String!, $email: String!, $phone: String!, $password: String!, $password_confirmation: String!, $token: String!, $newsletter: Boolean!, $client_id: String!, $client_secret: String!) {\n"
      + "  setNewUser(input: {name: $name, email: $email, phone: $phone, password: $password, password_confirmation: $password_confirmation, token: $token, newsletter: $newsletter, client_id: $client_id, client_secret: $client_secret}) {\n"
      + "    __typename\n"
      + "    access_token\n"
      + "    refresh_token\n"
      + "    user {\n"
      + "      __typename\n"
      + "      uuid\n"
      + "      name\n"
      + "      email\n"
      + "      phone\n"
      + "      verify_phone\n"
      + "      verify_email\n"
      + "      active\n"
      + "      legacy_id\n"
      + "      photo\n"
      + "      dob\n"
      + "      gender\n"
      + "      facebook_id\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Holds the same text as OPERATION_DEFINITION, and queryDocument returns it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance is returned by every call to name(), and its name matches the operation
   * name in the document above.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "setNewUser";
    }
  };

  /**
   * Set once in the constructor and never replaced, so every call to variables() returns the same
   * object.
   */
  private final SetNewUserMutation.Variables variables;

  /**
   * newsletter is a primitive and cannot be null, so only the eight strings are checked. An empty
   * string passes the checks.
   */
  public SetNewUserMutation(@Nonnull String name, @Nonnull String email, @Nonnull String phone,
      @Nonnull String password, @Nonnull String password_confirmation, @Nonnull String token,
      boolean newsletter, @Nonnull String client_id, @Nonnull String client_secret) {
    // Each check rejects a null with the message given, before any Variables object exists.
    Utils.checkNotNull(name, "name == null");
    Utils.checkNotNull(email, "email == null");
    Utils.checkNotNull(phone, "phone == null");
    Utils.checkNotNull(password, "password == null");
    Utils.checkNotNull(password_confirmation, "password_confirmation == null");
    Utils.checkNotNull(token, "token == null");
    Utils.checkNotNull(client_id, "client_id == null");
    Utils.checkNotNull(client_secret, "client_secret == null");
    // The Variables constructor is package-private, so callers outside this package reach it only
    // through this constructor or Builder.build.
    variables = new SetNewUserMutation.Variables(name, email, phone, password, password_confirmation, token, newsletter, client_id, client_secret);
  }

  @Override
  public String operationId() {
    // Returns a constant string that is not computed from the document at run time, so editing
    // OPERATION_DEFINITION leaves it unchanged.
    return "49cc3cfd8ceffecddc613458922b96e7e315b41757404a2e4f55a654986f0bd1";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public SetNewUserMutation.Data wrapData(SetNewUserMutation.Data data) {
    // Data is both the raw and the wrapped type of this Mutation, so wrapping returns its argument
    // unchanged.
    return data;
  }

  @Override
  public SetNewUserMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<SetNewUserMutation.Data> responseFieldMapper() {
    // A new mapper tree is built on each call. The mappers keep child mappers but no per-response
    // state.
    return new SetNewUserMutation.Data.Mapper();
  }

  /**
   * build() repeats the constructor's null checks, so both paths enforce the same rules.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Value object for the nested user selection. Only __typename is required, and every other field
   * may be null.
   */
  public static class User {
    /**
     * The indexes 0 to 12 are used by position in both marshal and Mapper.map, so adding or
     * reordering an entry means updating both. The false and true argument marks whether the field
     * may be null, and only __typename is marked required.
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

    /**
     * Built lazily by toString. Because the field is volatile, other threads see the finished
     * string; if two threads build it at once, both produce equal text.
     */
    private volatile String $toString;

    /**
     * Cached hash. It is read only after $hashCodeMemoized is true, so a computed hash of 0 is
     * still cached rather than recomputed.
     */
    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public User(@Nonnull String typename, @Nullable String uuid, @Nullable String name,
        @Nullable String email, @Nullable String phone, @Nullable Boolean verifyPhone,
        @Nullable Boolean verifyEmail, @Nullable Boolean active, @Nullable String legacyId,
        @Nullable String photo, @Nullable String dob, @Nullable String gender,
        @Nullable String facebookId) {
      // Only typename is checked, which matches the single non-null entry in fields. The other
      // values are stored as given, including null.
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

    @Nonnull
    public String __typename() {
      return this.typename;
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

    /**
     * The accessor names keep the response's underscore names, while the backing fields use camel
     * case.
     */
    @Nullable
    public Boolean verify_phone() {
      return this.verifyPhone;
    }

    @Nullable
    public Boolean verify_email() {
      return this.verifyEmail;
    }

    @Nullable
    public Boolean active() {
      return this.active;
    }

    @Nullable
    public String legacy_id() {
      return this.legacyId;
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
      return this.facebookId;
    }

    /**
     * Returns a new marshaller on each call. It writes the final fields in the same index order as
     * fields[], so a written user reads back through Mapper into an equal User.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeString(fields[1], uuid);
          writer.writeString(fields[2], name);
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
      // The value is computed only when the cache is still empty. Since all fields are final, the
      // cached text never goes stale.
      if ($toString == null) {
        $toString = "User{"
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
      if (o instanceof User) {
        User that = (User) o;
        // typename is compared directly because the constructor guarantees it is non-null. Every
        // other field uses a null-safe comparison, so two nulls count as equal.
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
      // Each step multiplies by 1000003 and XORs in the next field's hash, with null adding 0.
      // With every nullable field null, h becomes (1000003 ^ typename.hashCode()) multiplied by
      // 1000003 twelve more times. int overflow simply wraps.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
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
        // The hash is stored before the flag is set. A thread that sees the volatile flag as true
        // is therefore guaranteed to see the stored hash as well.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads each value by the same index the marshaller writes. A null __typename from the reader
     * makes the User constructor throw.
     */
    public static final class Mapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String __typename = reader.readString(fields[0]);
        final String uuid = reader.readString(fields[1]);
        final String name = reader.readString(fields[2]);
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
        return new User(__typename, uuid, name, email, phone, verifyPhone, verifyEmail, active, legacyId, photo, dob, gender, facebookId);
      }
    }
  }

  /**
   * Value object for the mutation's result: two optional token strings and an optional nested
   * User.
   */
  public static class SetNewUser {
    /**
     * Index 3 is an object field that may be null. Mapper reads it with a nested reader, and
     * marshal writes it with the user's own marshaller.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("access_token", "access_token", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("refresh_token", "refresh_token", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String typename;

    @Nullable
    final String accessToken;

    @Nullable
    final String refreshToken;

    @Nullable
    final User user;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public SetNewUser(@Nonnull String typename, @Nullable String accessToken,
        @Nullable String refreshToken, @Nullable User user) {
      // As in User, only typename is checked, and the tokens and user may be null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.accessToken = accessToken;
      this.refreshToken = refreshToken;
      this.user = user;
    }

    @Nonnull
    public String __typename() {
      return this.typename;
    }

    @Nullable
    public String access_token() {
      return this.accessToken;
    }

    @Nullable
    public String refresh_token() {
      return this.refreshToken;
    }

    @Nullable
    public User user() {
      return this.user;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeString(fields[1], accessToken);
          writer.writeString(fields[2], refreshToken);
          // A null user is written as a null object, which avoids calling marshaller() on null.
          writer.writeObject(fields[3], user != null ? user.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Concatenating user calls User.toString, which builds and caches that user's text on
        // first use.
        $toString = "SetNewUser{"
          + "__typename=" + typename + ", "
          + "access_token=" + accessToken + ", "
          + "refresh_token=" + refreshToken + ", "
          + "user=" + user
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof SetNewUser) {
        SetNewUser that = (SetNewUser) o;
        // The users are compared with User.equals, so equality covers the whole nested object
        // field by field.
        return this.typename.equals(that.typename)
         && ((this.accessToken == null) ? (that.accessToken == null) : this.accessToken.equals(that.accessToken))
         && ((this.refreshToken == null) ? (that.refreshToken == null) : this.refreshToken.equals(that.refreshToken))
         && ((this.user == null) ? (that.user == null) : this.user.equals(that.user));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (accessToken == null) ? 0 : accessToken.hashCode();
        h *= 1000003;
        h ^= (refreshToken == null) ? 0 : refreshToken.hashCode();
        h *= 1000003;
        // User.hashCode is itself memoized, so repeated hashing of a SetNewUser does not recompute
        // the nested hash.
        h ^= (user == null) ? 0 : user.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<SetNewUser> {
      /**
       * Created once per SetNewUser.Mapper and reused for every user read, since User.Mapper keeps
       * no state between calls.
       */
      final User.Mapper userMapper = new User.Mapper();

      @Override
      public SetNewUser map(ResponseReader reader) {
        final String __typename = reader.readString(fields[0]);
        final String accessToken = reader.readString(fields[1]);
        final String refreshToken = reader.readString(fields[2]);
        // The reader passes the nested object's reader to this callback, which delegates to
        // userMapper to build the User.
        final User user = reader.readObject(fields[3], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userMapper.map(reader);
          }
        });
        return new SetNewUser(__typename, accessToken, refreshToken, user);
      }
    }
  }

  /**
   * Root of the response. It holds the single setNewUser result and is returned unchanged by
   * wrapData.
   */
  public static class Data implements Operation.Data {
    /**
     * The argument map mirrors the input object in the document. Each input key maps to a kind of
     * Variable and a variableName that names a key in Variables.valueMap. The capacities 1, 9 and
     * 2 match the number of entries put into each builder.
     */
    static final ResponseField[] fields = {
      ResponseField.forObject("setNewUser", "setNewUser", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(9)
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
          .put("password", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "password")
          .build())
          .put("password_confirmation", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "password_confirmation")
          .build())
          .put("token", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "token")
          .build())
          .put("newsletter", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "newsletter")
          .build())
          .put("client_id", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "client_id")
          .build())
          .put("client_secret", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "client_secret")
          .build())
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final SetNewUser setNewUser;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * setNewUser may be null, and equals, hashCode, toString and the marshaller all handle that
     * case.
     */
    public Data(@Nullable SetNewUser setNewUser) {
      this.setNewUser = setNewUser;
    }

    @Nullable
    public SetNewUser setNewUser() {
      return this.setNewUser;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null result is written as a null object, the same way SetNewUser handles a null
          // user.
          writer.writeObject(fields[0], setNewUser != null ? setNewUser.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "setNewUser=" + setNewUser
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
        // setNewUser is the only field, so two Data objects are equal exactly when their results
        // are equal or both are null.
        return ((this.setNewUser == null) ? (that.setNewUser == null) : this.setNewUser.equals(that.setNewUser));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // For a null setNewUser, h is 1 * 1000003 ^ 0, which is 1000003.
        h ^= (setNewUser == null) ? 0 : setNewUser.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once and reused across map calls. It in turn holds one User.Mapper.
       */
      final SetNewUser.Mapper setNewUserMapper = new SetNewUser.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The top-level object is read with the same delegate-to-child pattern as
        // SetNewUser.Mapper uses for user.
        final SetNewUser setNewUser = reader.readObject(fields[0], new ResponseReader.ObjectReader<SetNewUser>() {
          @Override
          public SetNewUser read(ResponseReader reader) {
            return setNewUserMapper.map(reader);
          }
        });
        return new Data(setNewUser);
      }
    }
  }

  /**
   * Holds the nine input values both as typed fields and as a name-to-value map, and both are
   * filled in the same constructor.
   */
  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final String name;

    @Nonnull
    private final String email;

    @Nonnull
    private final String phone;

    @Nonnull
    private final String password;

    @Nonnull
    private final String password_confirmation;

    @Nonnull
    private final String token;

    private final boolean newsletter;

    @Nonnull
    private final String client_id;

    @Nonnull
    private final String client_secret;

    /**
     * LinkedHashMap keeps insertion order, so valueMap iterates from name to client_secret in the
     * document's variable order. transient leaves the map out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * No null checks are done here. The outer constructor performs them before calling this one.
     */
    Variables(@Nonnull String name, @Nonnull String email, @Nonnull String phone,
        @Nonnull String password, @Nonnull String password_confirmation, @Nonnull String token,
        boolean newsletter, @Nonnull String client_id, @Nonnull String client_secret) {
      this.name = name;
      this.email = email;
      this.phone = phone;
      this.password = password;
      this.password_confirmation = password_confirmation;
      this.token = token;
      this.newsletter = newsletter;
      this.client_id = client_id;
      this.client_secret = client_secret;
      this.valueMap.put("name", name);
      this.valueMap.put("email", email);
      this.valueMap.put("phone", phone);
      this.valueMap.put("password", password);
      this.valueMap.put("password_confirmation", password_confirmation);
      this.valueMap.put("token", token);
      // The primitive newsletter is autoboxed to a Boolean, because the map holds Object values.
      this.valueMap.put("newsletter", newsletter);
      this.valueMap.put("client_id", client_id);
      this.valueMap.put("client_secret", client_secret);
    }

    @Nonnull
    public String name() {
      return this.name;
    }

    @Nonnull
    public String email() {
      return this.email;
    }

    @Nonnull
    public String phone() {
      return this.phone;
    }

    @Nonnull
    public String password() {
      return this.password;
    }

    @Nonnull
    public String password_confirmation() {
      return this.password_confirmation;
    }

    @Nonnull
    public String token() {
      return this.token;
    }

    public boolean newsletter() {
      return this.newsletter;
    }

    @Nonnull
    public String client_id() {
      return this.client_id;
    }

    @Nonnull
    public String client_secret() {
      return this.client_secret;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view over the internal map. That map is filled only in the
      // constructor, so the view never changes.
      return Collections.unmodifiableMap(valueMap);
    }

    /**
     * Writes each value under the same name as its $ variable in the document, in the same order
     * as valueMap.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("name", name);
          writer.writeString("email", email);
          writer.writeString("phone", phone);
          writer.writeString("password", password);
          writer.writeString("password_confirmation", password_confirmation);
          writer.writeString("token", token);
          writer.writeBoolean("newsletter", newsletter);
          writer.writeString("client_id", client_id);
          writer.writeString("client_secret", client_secret);
        }
      };
    }
  }

  /**
   * Mutable holder that collects values in any order. Nothing is checked until build.
   */
  public static final class Builder {
    @Nonnull
    private String name;

    @Nonnull
    private String email;

    @Nonnull
    private String phone;

    @Nonnull
    private String password;

    @Nonnull
    private String password_confirmation;

    @Nonnull
    private String token;

    /**
     * Stays false if newsletter(...) is never called, and build does not treat an unset value as
     * an error.
     */
    private boolean newsletter;

    @Nonnull
    private String client_id;

    @Nonnull
    private String client_secret;

    /**
     * Package-private constructor, so code outside this package obtains a Builder through
     * SetNewUserMutation.builder().
     */
    Builder() {
    }

    /**
     * Each setter accepts null and overwrites any earlier value. It returns this so calls can be
     * chained, and rejection of a null is left to build.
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

    public Builder password(@Nonnull String password) {
      this.password = password;
      return this;
    }

    public Builder password_confirmation(@Nonnull String password_confirmation) {
      this.password_confirmation = password_confirmation;
      return this;
    }

    public Builder token(@Nonnull String token) {
      this.token = token;
      return this;
    }

    public Builder newsletter(boolean newsletter) {
      this.newsletter = newsletter;
      return this;
    }

    public Builder client_id(@Nonnull String client_id) {
      this.client_id = client_id;
      return this;
    }

    public Builder client_secret(@Nonnull String client_secret) {
      this.client_secret = client_secret;
      return this;
    }

    /**
     * The checks here reject a null before construction, and the constructor then checks the same
     * values again. Each call returns a new mutation, so one builder can produce several mutations
     * with shared or changed values.
     */
    public SetNewUserMutation build() {
      Utils.checkNotNull(name, "name == null");
      Utils.checkNotNull(email, "email == null");
      Utils.checkNotNull(phone, "phone == null");
      Utils.checkNotNull(password, "password == null");
      Utils.checkNotNull(password_confirmation, "password_confirmation == null");
      Utils.checkNotNull(token, "token == null");
      Utils.checkNotNull(client_id, "client_id == null");
      Utils.checkNotNull(client_secret, "client_secret == null");
      return new SetNewUserMutation(name, email, phone, password, password_confirmation, token, newsletter, client_id, client_secret);
    }
  }
}
