/*
 * Describes the userRegister GraphQL mutation for the Apollo client: it carries a phone-or-email
 * string and a must_unique flag as variables, supplies the operation text, and turns the reply
 * into Data wrapping an optional UserRegister with a token and a resend time. An instance is made
 * through the constructor or the Builder. The client sends queryDocument() with variables(), whose
 * marshaller writes the two inputs, and then uses responseFieldMapper() to parse the reply.
 * Data.Mapper hands the nested object to UserRegister.Mapper. Each static fields array is shared
 * by its class's mapper and marshaller, so its index order binds both.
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

@SuppressWarnings("unused") public final class UserRegisterMutation implements Mutation<UserRegisterMutation.Data, UserRegisterMutation.Data, UserRegisterMutation.Variables> {
  /**
   * The variable names $phone_or_email and $must_unique must match the keys that Variables puts in
   * valueMap and writes in marshaller(). The selected fields __typename, token and resend_time are
   * the ones UserRegister.fields reads back.
   */
  public static final String OPERATION_DEFINITION = "mutation userRegister($phone_or_email: String!, $must_unique: Boolean!) {\n"
      + "  userRegister(input: {must_unique: $must_unique, phone_or_email: $phone_or_email}) {\n"
      + "    __typename\n"
      + "    token\n"
      + "    resend_time\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared name object: name() returns the same string for every instance of this operation.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "userRegister";
    }
  };

  private final UserRegisterMutation.Variables variables;

  /**
   * A null phone_or_email is rejected before any Variables object exists, so Variables can hold it
   * as non-null; must_unique is a primitive and cannot be null.
   */
  public UserRegisterMutation(@Nonnull String phone_or_email, boolean must_unique) {
    Utils.checkNotNull(phone_or_email, "phone_or_email == null");
    variables = new UserRegisterMutation.Variables(phone_or_email, must_unique);
  }

  @Override
  public String operationId() {
    // A fixed string, the same for every instance whatever the variables hold.
    return "8e59bcbff2e558b2e40cad3dbc65d70d2b22141b959992ed0d5c89df5a05a815";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UserRegisterMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // A fresh Data.Mapper is returned on each call; it keeps no state between responses apart from
    // its nested UserRegister.Mapper.
    return new Data.Mapper();
  }

  @Override
  public UserRegisterMutation.Data wrapData(UserRegisterMutation.Data data) {
    // Data is both the raw and the wrapped result type here, so the value passes through
    // unchanged.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private @Nonnull String phone_or_email;

    /**
     * If must_unique is never set it stays false, the primitive default, so build() succeeds with
     * only phone_or_email given.
     */
    private boolean must_unique;

    Builder() {
    }

    public Builder phone_or_email(@Nonnull String phone_or_email) {
      this.phone_or_email = phone_or_email;
      return this;
    }

    public Builder must_unique(boolean must_unique) {
      this.must_unique = must_unique;
      return this;
    }

    public UserRegisterMutation build() {
      // phone_or_email starts as null despite its annotation; this check makes build() fail if
      // phone_or_email(...) was never called or was given null.
      Utils.checkNotNull(phone_or_email, "phone_or_email == null");
      return new UserRegisterMutation(phone_or_email, must_unique);
    }
  }

  public static final class Variables extends Operation.Variables {
    /**
     * Insertion order is kept, so valueMap() lists phone_or_email before must_unique. Being
     * transient keeps the map out of Java serialization, while the two final fields still hold the
     * values.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final @Nonnull String phone_or_email;

    private final boolean must_unique;

    Variables(@Nonnull String phone_or_email, boolean must_unique) {
      this.phone_or_email = phone_or_email;
      this.must_unique = must_unique;
      this.valueMap.put("phone_or_email", phone_or_email);
      this.valueMap.put("must_unique", must_unique);
    }

    public @Nonnull String phone_or_email() {
      return phone_or_email;
    }

    public boolean must_unique() {
      return must_unique;
    }

    @Override
    public Map<String, Object> valueMap() {
      // A read-only view of the internal map, so callers cannot add or change variables after
      // construction.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the same two values that valueMap holds, under the names the operation text
          // declares.
          writer.writeString("phone_or_email", phone_or_email);
          writer.writeBoolean("must_unique", must_unique);
        }
      };
    }
  }

  public static class UserRegister {
    /**
     * Index order is relied on: marshaller() and Mapper.map() both address entries 0, 1 and 2. The
     * boolean argument marks nullability: __typename is required, while token and resend_time may
     * be null.
     */
    static final ResponseField[] fields = {
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
        ResponseField.forString("token", "token", null, true, Collections.<ResponseField.Condition>emptyList()),
        ResponseField.forInt("resend_time", "resend_time", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String typename;

    @Nullable
    final String token;

    @Nullable
    final Integer resendTime;

    /**
     * These are lazy caches. They are volatile so one thread's write is seen by others, and
     * because every data field is final, a race between threads only repeats work with an equal
     * result.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public UserRegister(@Nonnull String typename, @Nullable String token,
        @Nullable Integer resendTime) {
      // A response with no __typename fails here, while token and resendTime pass through as null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.token = token;
      this.resendTime = resendTime;
    }

    public @Nonnull String __typename() {
      return this.typename;
    }

    public @Nullable String token() {
      return this.token;
    }

    public @Nullable Integer resend_time() {
      return this.resendTime;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeString(fields[1], token);
          writer.writeInt(fields[2], resendTime);
        }
      };
    }

    @Override
    public String toString() {
      // Built on first use and reused after that; two threads may both build it, and they get
      // equal strings.
      if ($toString == null) {
        $toString = "UserRegister{"
          + "__typename=" + typename + ", "
          + "token=" + token + ", "
          + "resend_time=" + resendTime
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UserRegister) {
        UserRegister that = (UserRegister) o;
        // typename is never null after construction, so it is compared directly; each nullable
        // field matches when both sides are null.
        return (this.typename.equals(that.typename))
         && ((this.token == null) ? (that.token == null) : this.token.equals(that.token))
         && ((this.resendTime == null) ? (that.resendTime == null) : this.resendTime.equals(that.resendTime));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The flag is written after $hashCode, and both are volatile, so a thread that sees the flag
      // as true also sees the stored hash.
      if (!$hashCodeMemoized) {
        // Each step multiplies by 1000003 and XORs in the next field's hash, with null counted as
        // 0. For example, typename "A" (hash 65) gives 1000003 ^ 65 = 999938 after the first
        // field; later products may overflow and wrap, which the int arithmetic allows.
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (token == null) ? 0 : token.hashCode();
        h *= 1000003;
        h ^= (resendTime == null) ? 0 : resendTime.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UserRegister> {
      @Override
      public UserRegister map(ResponseReader reader) {
        // Reads follow the index order of fields; if typename comes back null, the constructor
        // below throws.
        final String typename = reader.readString(fields[0]);
        final String token = reader.readString(fields[1]);
        final Integer resendTime = reader.readInt(fields[2]);
        return new UserRegister(typename, token, resendTime);
      }
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] fields = {
        ResponseField.forObject("userRegister", "userRegister", new UnmodifiableMapBuilder<String, Object>(1)
          .put("input", new UnmodifiableMapBuilder<String, Object>(2)
            .put("must_unique", new UnmodifiableMapBuilder<String, Object>(2)
              .put("kind", "Variable")
              .put("variableName", "must_unique")
              .build())
            .put("phone_or_email", new UnmodifiableMapBuilder<String, Object>(2)
              .put("kind", "Variable")
              .put("variableName", "phone_or_email")
              .build())
            .build())
          .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final UserRegister userRegister;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UserRegister userRegister) {
      // userRegister is null when the response holds no object for the field.
      this.userRegister = userRegister;
    }

    public @Nullable UserRegister userRegister() {
      return this.userRegister;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // When userRegister is null, the writer gets null in place of a nested marshaller.
          writer.writeObject(fields[0], userRegister != null ? userRegister.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "userRegister=" + userRegister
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
        return ((this.userRegister == null) ? (that.userRegister == null) : this.userRegister.equals(that.userRegister));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // With a null userRegister the result is 1 * 1000003 ^ 0 = 1000003.
        h ^= (userRegister == null) ? 0 : userRegister.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One nested mapper is made per Data.Mapper and reused for every read.
       */
      final UserRegister.Mapper userRegisterFieldMapper = new UserRegister.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject passes the nested reader to UserRegister.Mapper through this callback. The
        // result, which may be null, becomes the only field of the new Data.
        final UserRegister userRegister = reader.readObject(fields[0],
          new ResponseReader.ObjectReader<UserRegister>() {
            @Override
            public UserRegister read(ResponseReader reader) {
              return userRegisterFieldMapper.map(reader);
            }
          });
        return new Data(userRegister);
      }
    }
  }
}
