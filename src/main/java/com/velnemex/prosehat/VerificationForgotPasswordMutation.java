/*
 * Describes the verificationForgotPassword GraphQL mutation for the Apollo client: it sends a code
 * and a token as variables and reads back an optional VerificationForgotPassword object holding a
 * new token. An instance is made through the constructor or the Builder, and both reject a null
 * input. The client sends queryDocument() with variables(), whose marshaller writes code and
 * token. responseFieldMapper() then yields Data.Mapper, which delegates the nested object to
 * VerificationForgotPassword.Mapper. Each static fields array is indexed the same way by its
 * class's mapper and marshaller, so reordering it would break both.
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

@SuppressWarnings("unused") public final class VerificationForgotPasswordMutation implements Mutation<VerificationForgotPasswordMutation.Data, VerificationForgotPasswordMutation.Data, VerificationForgotPasswordMutation.Variables> {
  /**
   * $code and $token must match the keys that Variables stores and writes. The selection asks only
   * for __typename and token, which is all VerificationForgotPassword.fields reads.
   */
  public static final String OPERATION_DEFINITION = "mutation verificationForgotPassword($code: String!, $token: String!) {\n"
      + "  verificationForgotPassword(input: {code: $code, token: $token}) {\n"
      + "    __typename\n"
      + "    token\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * Shared by every instance; name() always returns the same operation name.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "verificationForgotPassword";
    }
  };

  private final VerificationForgotPasswordMutation.Variables variables;

  /**
   * code is checked before token, so if both are null the failure names code.
   */
  public VerificationForgotPasswordMutation(@Nonnull String code, @Nonnull String token) {
    Utils.checkNotNull(code, "code == null");
    Utils.checkNotNull(token, "token == null");
    variables = new VerificationForgotPasswordMutation.Variables(code, token);
  }

  @Override
  public String operationId() {
    // A fixed string that does not depend on code or token.
    return "30359c4dba4bd378112dc5e3f1a1e8787331f8890edca69b13e8567fe54f1d6d";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public VerificationForgotPasswordMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // Each call returns a new mapper; the mapper carries no per-response state.
    return new Data.Mapper();
  }

  @Override
  public VerificationForgotPasswordMutation.Data wrapData(VerificationForgotPasswordMutation.Data data) {
    // Data is both the raw and the wrapped result type, so this is the identity.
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
    /**
     * Both fields start as null despite the annotation; build() checks them, code first, so a
     * builder missing both reports code.
     */
    private @Nonnull String code;

    private @Nonnull String token;

    Builder() {
    }

    public Builder code(@Nonnull String code) {
      this.code = code;
      return this;
    }

    public Builder token(@Nonnull String token) {
      this.token = token;
      return this;
    }

    public VerificationForgotPasswordMutation build() {
      Utils.checkNotNull(code, "code == null");
      Utils.checkNotNull(token, "token == null");
      return new VerificationForgotPasswordMutation(code, token);
    }
  }

  public static final class Variables extends Operation.Variables {
    /**
     * LinkedHashMap keeps code before token in valueMap(); transient leaves it out of Java
     * serialization, while the final fields keep the values.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final @Nonnull String code;

    private final @Nonnull String token;

    Variables(@Nonnull String code, @Nonnull String token) {
      this.code = code;
      this.token = token;
      this.valueMap.put("code", code);
      this.valueMap.put("token", token);
    }

    public @Nonnull String code() {
      return code;
    }

    public @Nonnull String token() {
      return token;
    }

    @Override
    public Map<String, Object> valueMap() {
      // A read-only view, so the variables cannot be changed once the object is built.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes both strings under the same names the operation text declares and valueMap
          // uses.
          writer.writeString("code", code);
          writer.writeString("token", token);
        }
      };
    }
  }

  public static class VerificationForgotPassword {
    /**
     * marshaller() and Mapper.map() both address entries 0 and 1 by index. __typename is marked
     * required and token nullable.
     */
    static final ResponseField[] fields = {
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
        ResponseField.forString("token", "token", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String typename;

    @Nullable
    final String token;

    /**
     * Lazy caches for toString() and hashCode(); volatile makes a cached value visible across
     * threads, and the final data fields mean any recomputation yields the same value.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public VerificationForgotPassword(@Nonnull String typename, @Nullable String token) {
      // A missing __typename in the response throws here; a null token is kept as null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.token = token;
    }

    public @Nonnull String __typename() {
      return this.typename;
    }

    public @Nullable String token() {
      return this.token;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeString(fields[1], token);
        }
      };
    }

    @Override
    public String toString() {
      // Built on first call and reused; a race can build it twice, giving equal strings.
      if ($toString == null) {
        $toString = "VerificationForgotPassword{"
          + "__typename=" + typename + ", "
          + "token=" + token
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof VerificationForgotPassword) {
        VerificationForgotPassword that = (VerificationForgotPassword) o;
        // typename cannot be null after construction; the token check treats two nulls as equal.
        return (this.typename.equals(that.typename))
         && ((this.token == null) ? (that.token == null) : this.token.equals(that.token));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // $hashCode is stored before the volatile flag is set, so a reader that sees the flag as
      // true reads the finished hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        // A null token XORs in 0, which leaves the product from the previous step unchanged.
        h ^= (token == null) ? 0 : token.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<VerificationForgotPassword> {
      @Override
      public VerificationForgotPassword map(ResponseReader reader) {
        // Reads in the index order of fields; a null typename makes the constructor throw.
        final String typename = reader.readString(fields[0]);
        final String token = reader.readString(fields[1]);
        return new VerificationForgotPassword(typename, token);
      }
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] fields = {
        ResponseField.forObject("verificationForgotPassword", "verificationForgotPassword", new UnmodifiableMapBuilder<String, Object>(1)
          .put("input", new UnmodifiableMapBuilder<String, Object>(2)
            .put("code", new UnmodifiableMapBuilder<String, Object>(2)
              .put("kind", "Variable")
              .put("variableName", "code")
              .build())
            .put("token", new UnmodifiableMapBuilder<String, Object>(2)
              .put("kind", "Variable")
              .put("variableName", "token")
              .build())
            .build())
          .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final VerificationForgotPassword verificationForgotPassword;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable VerificationForgotPassword verificationForgotPassword) {
      // The result is null when the response has no object for the field.
      this.verificationForgotPassword = verificationForgotPassword;
    }

    public @Nullable VerificationForgotPassword verificationForgotPassword() {
      return this.verificationForgotPassword;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // When there is no nested object, null is passed in place of its marshaller.
          writer.writeObject(fields[0], verificationForgotPassword != null ? verificationForgotPassword.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "verificationForgotPassword=" + verificationForgotPassword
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
        return ((this.verificationForgotPassword == null) ? (that.verificationForgotPassword == null) : this.verificationForgotPassword.equals(that.verificationForgotPassword));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // With a null verificationForgotPassword this gives 1 * 1000003 ^ 0 = 1000003.
        h ^= (verificationForgotPassword == null) ? 0 : verificationForgotPassword.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for each nested read.
       */
      final VerificationForgotPassword.Mapper verificationForgotPasswordFieldMapper = new VerificationForgotPassword.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The callback forwards the nested reader to the shared mapper, and the result, which may
        // be null, becomes the Data's single field.
        final VerificationForgotPassword verificationForgotPassword = reader.readObject(fields[0],
          new ResponseReader.ObjectReader<VerificationForgotPassword>() {
            @Override
            public VerificationForgotPassword read(ResponseReader reader) {
              return verificationForgotPasswordFieldMapper.map(reader);
            }
          });
        return new Data(verificationForgotPassword);
      }
    }
  }
}
