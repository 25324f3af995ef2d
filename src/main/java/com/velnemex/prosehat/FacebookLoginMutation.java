/*
 * Builds the facebookLogin GraphQL mutation for the Apollo runtime: it carries three required
 * string inputs and turns the reply into immutable value objects. A caller creates the operation
 * with the constructor or the Builder, and both fill one Variables object; the Mutation methods
 * expose the document text, the variables and the name, and Variables.marshaller writes the
 * inputs. Data.Mapper parses the reply and passes nested objects to the FacebookLogin,
 * Facebook_user and User mappers in turn. Each of those classes has a static RESPONSE_FIELDS array
 * whose index order its mapper, its marshaller and the query text must all share. Each also caches
 * its toString and hashCode after the first call.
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

/**
 * Data appears as both the raw and the wrapped type parameter, so wrapData can return its argument
 * unchanged and callers get the parsed Data directly.
 */
public final class FacebookLoginMutation implements Mutation<FacebookLoginMutation.Data, FacebookLoginMutation.Data, FacebookLoginMutation.Variables> {
  /**
   * Every selection set here asks for __typename, which is why each nested class reads it first
   * and requires it to be non-null. The fields selected under facebookLogin, facebook_user and
   * user must stay in step with the RESPONSE_FIELDS arrays below, or the mappers will read fields
   * the reply does not contain.
   */
  public static final String OPERATION_DEFINITION = "mutation facebookLogin($fb_access_token: String!, $client_id: String!, $client_secret: String!) {\n"
      + "  facebookLogin(input: {fb_access_token: $fb_access_token, client_id: $client_id, client_secret: $client_secret}) {\n"
      + "    __typename\n"
      + "    facebook_user {\n"
      + "      __typename\n"
      + "      facebook_id\n"
      + "      email\n"
      + "      name\n"
      + "      photo\n"
      + "    }\n"
      + "    status\n"
      + "    access_token\n"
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
   * The document is the definition alone because no fragment text is appended to it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * A single shared instance is used, since the name is fixed and matches the mutation name
   * declared in OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override public String name() {
      return "facebookLogin";
    }
  };

  /**
   * Set once in the constructor and never replaced, so every call to variables() returns the same
   * object.
   */
  private final FacebookLoginMutation.Variables variables;

  /**
   * Each argument is checked before Variables is built, so a null input is rejected here with a
   * message naming the field. Empty strings pass the check unchanged.
   */
  public FacebookLoginMutation(@Nonnull String fb_access_token, @Nonnull String client_id,
      @Nonnull String client_secret) {
    Utils.checkNotNull(fb_access_token, "fb_access_token == null");
    Utils.checkNotNull(client_id, "client_id == null");
    Utils.checkNotNull(client_secret, "client_secret == null");
    variables = new FacebookLoginMutation.Variables(fb_access_token, client_id, client_secret);
  }

  @Override
  public String operationId() {
    // A constant that is returned unchanged. It is not derived from QUERY_DOCUMENT at runtime, so
    // editing the document text does not alter this value.
    return "4afdc08da16ff0675cdc3c914691d0f79cb7e40d84f45fd63633b3449a47d724";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public FacebookLoginMutation.Data wrapData(FacebookLoginMutation.Data data) {
    return data;
  }

  @Override
  public FacebookLoginMutation.Variables variables() {
    return variables;
  }

  /**
   * Returns a fresh mapper on each call; the mapper builds and holds its own child mappers for the
   * nested objects.
   */
  @Override
  public ResponseFieldMapper<FacebookLoginMutation.Data> responseFieldMapper() {
    return new FacebookLoginMutation.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    @Nonnull private String fb_access_token;

    @Nonnull private String client_id;

    @Nonnull private String client_secret;

    Builder() {
    }

    /**
     * Null is accepted here and only rejected later by build().
     */
    public Builder fb_access_token(@Nonnull String fb_access_token) {
      this.fb_access_token = fb_access_token;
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
     * If a setter was never called, its field is still null and the check fails here with that
     * field's message. The constructor then checks the same values again before storing them.
     */
    public FacebookLoginMutation build() {
      Utils.checkNotNull(fb_access_token, "fb_access_token == null");
      Utils.checkNotNull(client_id, "client_id == null");
      Utils.checkNotNull(client_secret, "client_secret == null");
      return new FacebookLoginMutation(fb_access_token, client_id, client_secret);
    }
  }

  /**
   * Keeps each input twice: in final fields for the accessors and the marshaller, and in valueMap
   * for map-style access. Both copies are written once in the constructor, so they cannot drift
   * apart.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * A LinkedHashMap keeps insertion order, so valueMap() lists fb_access_token, client_id and
     * client_secret in that order. Being transient, it is skipped by Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @Nonnull private final String fb_access_token;

    @Nonnull private final String client_id;

    @Nonnull private final String client_secret;

    /**
     * Package-private and unchecked; inside this class it is reached only through the
     * FacebookLoginMutation constructor, which has already rejected nulls.
     */
    Variables(@Nonnull String fb_access_token, @Nonnull String client_id,
        @Nonnull String client_secret) {
      this.fb_access_token = fb_access_token;
      this.client_id = client_id;
      this.client_secret = client_secret;
      this.valueMap.put("fb_access_token", fb_access_token);
      this.valueMap.put("client_id", client_id);
      this.valueMap.put("client_secret", client_secret);
    }

    @Nonnull
    public String fb_access_token() {
      return fb_access_token;
    }

    @Nonnull
    public String client_id() {
      return client_id;
    }

    @Nonnull
    public String client_secret() {
      return client_secret;
    }

    /**
     * Callers get a read-only view, so they cannot add or remove entries in the backing map.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    /**
     * Writes the three inputs as strings under names that must match the $-variables declared in
     * OPERATION_DEFINITION. The marshaller reads the final fields, not valueMap.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("fb_access_token", fb_access_token);
          writer.writeString("client_id", client_id);
          writer.writeString("client_secret", client_secret);
        }
      };
    }
  }

  /**
   * Root of the parsed reply, holding only the facebookLogin object, which may be null.
   */
  public static class Data implements Operation.Data {
    static final ResponseField[] RESPONSE_FIELDS;

    static {
      // The single entry describes the facebookLogin field. Its "input" argument maps each input
      // key to a Variable reference, so the value is taken from the operation variables of the
      // same name. The true flag marks the field optional, matching the nullable facebookLogin
      // member.
      RESPONSE_FIELDS = new ResponseField[] {
                ResponseField.forObject(
                    "facebookLogin",
                    "facebookLogin",
                    new UnmodifiableMapBuilder<String, Object>(1)
                        .put("input", new UnmodifiableMapBuilder<>(3)
                            .put("fb_access_token", new UnmodifiableMapBuilder<>(2)
                                .put("kind", "Variable")
                                .put("variableName", "fb_access_token")
                                .build())
                            .put("client_id", new UnmodifiableMapBuilder<>(2)
                                    .put("kind", "Variable")
                                    .put("variableName", "client_id")
                                    .build())
                            .put("client_secret", new UnmodifiableMapBuilder<>(2)
                                    .put("kind", "Variable")
                                    .put("variableName", "client_secret")
                                    .build()).build())
                        .build(),
                    true,
                    Collections.emptyList())
            };
    }

    @Nullable final FacebookLogin facebookLogin;

    /**
     * These caches are volatile and unsynchronized. Two threads may both compute a value, but
     * because the fields they read are final, each computes and stores the same result.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable FacebookLogin facebookLogin) {
      this.facebookLogin = facebookLogin;
    }

    @Nullable
    public FacebookLogin facebookLogin() {
      return facebookLogin;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null facebookLogin is written as a null object instead of calling its marshaller.
          writer.writeObject(RESPONSE_FIELDS[0], facebookLogin != null ? facebookLogin.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built only on the first call and reused afterwards, which is valid because every field it
      // prints is final.
      if ($toString == null) {
        $toString = "Data{"
          + "facebookLogin=" + facebookLogin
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
        // Two Data objects are equal when both facebookLogin values are null or when they are
        // equal by FacebookLogin.equals.
        return (this.facebookLogin == null) ? (that.facebookLogin == null) : this.facebookLogin.equals(that.facebookLogin);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starts at 1, multiplies by 1000003 and XORs in the field hash, with null counting as 0.
      // For a null facebookLogin this gives 1 × 1000003 ^ 0 = 1000003, and that value is then
      // cached.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (facebookLogin == null) ? 0 : facebookLogin.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One child mapper is created per Data.Mapper and reused for every reply this mapper reads.
       */
      final FacebookLogin.Mapper facebookLoginMapper = new FacebookLogin.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The nested object is handed to facebookLoginMapper through an ObjectReader, so the
        // parsing of child fields stays inside FacebookLogin.Mapper.
        final FacebookLogin facebookLogin = reader.readObject(RESPONSE_FIELDS[0], new ResponseReader.ObjectReader<FacebookLogin>() {
          @Override
          public FacebookLogin read(ResponseReader reader) {
            return facebookLoginMapper.map(reader);
          }
        });
        return new Data(facebookLogin);
      }
    }
  }

  /**
   * The facebookLogin payload: a required __typename, two string results and two nested objects,
   * facebook_user and user.
   */
  public static class FacebookLogin {
    static final ResponseField[] RESPONSE_FIELDS;

    static {
      // Index 0 is __typename and is marked non-optional (false); the other four are optional. The
      // mapper and the marshaller address fields by these indices, so reordering this array means
      // reordering both of them too.
      RESPONSE_FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("facebook_user", "facebook_user", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("status", "status", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("access_token", "access_token", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("user", "user", null, true, Collections.<ResponseField.Condition>emptyList())
      };
    }

    @Nonnull final String typename;

    @Nullable final Facebook_user facebookUser;

    @Nullable final String status;

    @Nullable final String accessToken;

    @Nullable final User user;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public FacebookLogin(@Nonnull String typename, @Nullable Facebook_user facebookUser,
        @Nullable String status, @Nullable String accessToken, @Nullable User user) {
      // A null typename throws at construction, so a reply without __typename cannot produce a
      // FacebookLogin. The other four fields may be null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.facebookUser = facebookUser;
      this.status = status;
      this.accessToken = accessToken;
      this.user = user;
    }

    @Nonnull
    public String __typename() {
      return typename;
    }

    @Nullable
    public Facebook_user facebook_user() {
      return facebookUser;
    }

    @Nullable
    public String status() {
      return status;
    }

    @Nullable
    public String access_token() {
      return accessToken;
    }

    @Nullable
    public User user() {
      return user;
    }

    /**
     * Writes the fields in RESPONSE_FIELDS order. A nested object that is present gets its own
     * marshaller, and a missing one is written as null.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(RESPONSE_FIELDS[0], typename);
          writer.writeObject(RESPONSE_FIELDS[1], facebookUser != null ? facebookUser.marshaller() : null);
          writer.writeString(RESPONSE_FIELDS[2], status);
          writer.writeString(RESPONSE_FIELDS[3], accessToken);
          writer.writeObject(RESPONSE_FIELDS[4], user != null ? user.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Cached after the first call. Nested objects appear through their own toString, which is
        // also cached.
        $toString = "FacebookLogin{"
          + "__typename=" + typename + ", "
          + "facebook_user=" + facebookUser + ", "
          + "status=" + status + ", "
          + "access_token=" + accessToken + ", "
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
      if (o instanceof FacebookLogin) {
        FacebookLogin that = (FacebookLogin) o;
        // typename is compared directly because the constructor guarantees it is non-null; each
        // other field treats two nulls as equal.
        return this.typename.equals(that.typename)
         && ((this.facebookUser == null) ? (that.facebookUser == null) : this.facebookUser.equals(that.facebookUser))
         && ((this.status == null) ? (that.status == null) : this.status.equals(that.status))
         && ((this.accessToken == null) ? (that.accessToken == null) : this.accessToken.equals(that.accessToken))
         && ((this.user == null) ? (that.user == null) : this.user.equals(that.user));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds the five fields in declaration order: for each field it multiplies by 1000003 and
      // then XORs in that field's hash, or 0 for null. Because of the multiply between steps,
      // swapping two field values usually changes the result.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (facebookUser == null) ? 0 : facebookUser.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : status.hashCode();
        h *= 1000003;
        h ^= (accessToken == null) ? 0 : accessToken.hashCode();
        h *= 1000003;
        h ^= (user == null) ? 0 : user.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * The two child mappers are built once with this mapper and reused for each reply.
     */
    public static final class Mapper implements ResponseFieldMapper<FacebookLogin> {
      final Facebook_user.Mapper facebookUserMapper = new Facebook_user.Mapper();

      final User.Mapper userMapper = new User.Mapper();

      @Override
      public FacebookLogin map(ResponseReader reader) {
        // Fields are read in RESPONSE_FIELDS order, from index 0 through 4, and passed
        // positionally to the constructor below.
        final String __typename = reader.readString(RESPONSE_FIELDS[0]);
        final Facebook_user facebook_user = reader.readObject(RESPONSE_FIELDS[1], new ResponseReader.ObjectReader<Facebook_user>() {
          @Override
          public Facebook_user read(ResponseReader reader) {
            return facebookUserMapper.map(reader);
          }
        });
        final String status = reader.readString(RESPONSE_FIELDS[2]);
        final String access_token = reader.readString(RESPONSE_FIELDS[3]);
        final User user = reader.readObject(RESPONSE_FIELDS[4], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userMapper.map(reader);
          }
        });
        // The argument order must match the constructor parameters; because status and
        // access_token are both Strings, swapping them would still compile.
        return new FacebookLogin(__typename, facebook_user, status, access_token, user);
      }
    }
  }

  /**
   * The facebook_user sub-object: a required __typename plus four optional strings, with no nested
   * objects.
   */
  public static class Facebook_user {
    static final ResponseField[] RESPONSE_FIELDS;

    static {
      // Index 0 is required and indices 1–4 are optional strings. The same order is used by
      // Mapper.map and by marshaller().
      RESPONSE_FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forString("facebook_id", "facebook_id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("email", "email", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("photo", "photo", null, true, Collections.<ResponseField.Condition>emptyList())
      };
    }

    @Nonnull final String typename;

    @Nullable final String facebookId;

    @Nullable final String email;

    @Nullable final String name;

    @Nullable final String photo;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Facebook_user(@Nonnull String typename, @Nullable String facebookId,
        @Nullable String email, @Nullable String name, @Nullable String photo) {
      // Only typename is checked; the four optional strings may be null or empty.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.facebookId = facebookId;
      this.email = email;
      this.name = name;
      this.photo = photo;
    }

    @Nonnull
    public String __typename() {
      return typename;
    }

    @Nullable
    public String facebook_id() {
      return facebookId;
    }

    @Nullable
    public String email() {
      return email;
    }

    @Nullable
    public String name() {
      return name;
    }

    @Nullable
    public String photo() {
      return photo;
    }

    /**
     * Writes every field as a string, in the same index order that Mapper.map reads them.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(RESPONSE_FIELDS[0], typename);
          writer.writeString(RESPONSE_FIELDS[1], facebookId);
          writer.writeString(RESPONSE_FIELDS[2], email);
          writer.writeString(RESPONSE_FIELDS[3], name);
          writer.writeString(RESPONSE_FIELDS[4], photo);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Facebook_user{"
          + "__typename=" + typename + ", "
          + "facebook_id=" + facebookId + ", "
          + "email=" + email + ", "
          + "name=" + name + ", "
          + "photo=" + photo
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Facebook_user) {
        Facebook_user that = (Facebook_user) o;
        // typename needs no null guard because the constructor rejects null.
        return this.typename.equals(that.typename)
         && ((this.facebookId == null) ? (that.facebookId == null) : this.facebookId.equals(that.facebookId))
         && ((this.email == null) ? (that.email == null) : this.email.equals(that.email))
         && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
         && ((this.photo == null) ? (that.photo == null) : this.photo.equals(that.photo));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same multiply-and-XOR scheme as the other classes, over five fields. With only typename
      // set, the result is (1000003 × typename.hashCode()) folded four more times with 0 for the
      // null fields.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (facebookId == null) ? 0 : facebookId.hashCode();
        h *= 1000003;
        h ^= (email == null) ? 0 : email.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (photo == null) ? 0 : photo.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds no state and has no nested objects to delegate, so it reads all five strings directly.
     */
    public static final class Mapper implements ResponseFieldMapper<Facebook_user> {
      @Override
      public Facebook_user map(ResponseReader reader) {
        final String __typename = reader.readString(RESPONSE_FIELDS[0]);
        final String facebook_id = reader.readString(RESPONSE_FIELDS[1]);
        final String email = reader.readString(RESPONSE_FIELDS[2]);
        final String name = reader.readString(RESPONSE_FIELDS[3]);
        final String photo = reader.readString(RESPONSE_FIELDS[4]);
        // Arguments are passed positionally; the four optional Strings can be swapped without any
        // compile error, so their order must match the constructor.
        return new Facebook_user(__typename, facebook_id, email, name, photo);
      }
    }
  }

  /**
   * The user sub-object: a required __typename, nine optional strings and three optional Booleans.
   */
  public static class User {
    static final ResponseField[] RESPONSE_FIELDS;

    static {
      // Indices 5, 6 and 7 are declared with forBoolean; all the others are strings. The mapper
      // and the marshaller must use the matching read and write calls at those same indices.
      RESPONSE_FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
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
    }

    @Nonnull final String typename;

    @Nullable final String uuid;

    @Nullable final String name;

    @Nullable final String email;

    @Nullable final String phone;

    /**
     * Boxed Booleans let an absent value stay null instead of collapsing to false.
     */
    @Nullable final Boolean verifyPhone;

    @Nullable final Boolean verifyEmail;

    @Nullable final Boolean active;

    @Nullable final String legacyId;

    @Nullable final String photo;

    @Nullable final String dob;

    @Nullable final String gender;

    @Nullable final String facebookId;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Takes thirteen positional parameters, ten of them Strings, so the caller's argument order is
     * the only thing keeping the values on the right fields. Only typename is checked for null.
     */
    public User(@Nonnull String typename, @Nullable String uuid, @Nullable String name,
        @Nullable String email, @Nullable String phone, @Nullable Boolean verifyPhone,
        @Nullable Boolean verifyEmail, @Nullable Boolean active, @Nullable String legacyId,
        @Nullable String photo, @Nullable String dob, @Nullable String gender,
        @Nullable String facebookId) {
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
      return typename;
    }

    @Nullable
    public String uuid() {
      return uuid;
    }

    @Nullable
    public String name() {
      return name;
    }

    @Nullable
    public String email() {
      return email;
    }

    @Nullable
    public String phone() {
      return phone;
    }

    @Nullable
    public Boolean verify_phone() {
      return verifyPhone;
    }

    @Nullable
    public Boolean verify_email() {
      return verifyEmail;
    }

    @Nullable
    public Boolean active() {
      return active;
    }

    @Nullable
    public String legacy_id() {
      return legacyId;
    }

    @Nullable
    public String photo() {
      return photo;
    }

    @Nullable
    public String dob() {
      return dob;
    }

    @Nullable
    public String gender() {
      return gender;
    }

    @Nullable
    public String facebook_id() {
      return facebookId;
    }

    /**
     * Uses writeBoolean for indices 5–7 and writeString for the rest, mirroring the read calls in
     * Mapper.map.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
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
        // Compares all thirteen fields; Boolean values are compared with equals, so TRUE and FALSE
        // differ and null matches only null.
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
      // Folds thirteen fields in declaration order, multiplying by 1000003 and then XORing in each
      // hash. A Boolean contributes 1231 for true, 1237 for false and 0 for null, so a changed
      // verify flag changes the result.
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
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds no state and reads each of the thirteen fields at a fixed index, using readBoolean for
     * the three flags.
     */
    public static final class Mapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String __typename = reader.readString(RESPONSE_FIELDS[0]);
        final String uuid = reader.readString(RESPONSE_FIELDS[1]);
        final String name = reader.readString(RESPONSE_FIELDS[2]);
        final String email = reader.readString(RESPONSE_FIELDS[3]);
        final String phone = reader.readString(RESPONSE_FIELDS[4]);
        // Indices 5–7 are read as Booleans to match the forBoolean entries; reading them as
        // strings would not match the declared field type.
        final Boolean verify_phone = reader.readBoolean(RESPONSE_FIELDS[5]);
        final Boolean verify_email = reader.readBoolean(RESPONSE_FIELDS[6]);
        final Boolean active = reader.readBoolean(RESPONSE_FIELDS[7]);
        final String legacy_id = reader.readString(RESPONSE_FIELDS[8]);
        final String photo = reader.readString(RESPONSE_FIELDS[9]);
        final String dob = reader.readString(RESPONSE_FIELDS[10]);
        final String gender = reader.readString(RESPONSE_FIELDS[11]);
        final String facebook_id = reader.readString(RESPONSE_FIELDS[12]);
        // The thirteen arguments follow the constructor's parameter order exactly; a swap between
        // any two String positions compiles but would misplace the data.
        return new User(__typename, uuid, name, email, phone, verify_phone, verify_email, active, legacy_id, photo, dob, gender, facebook_id);
      }
    }
  }
}
