/*
 * Describes one GraphQL mutation for the Apollo client: it holds the token and code inputs,
 * supplies the operation text and name, and turns the server's reply into immutable objects.
 * Callers build an instance directly or through Builder, and both paths reject null inputs before
 * Variables stores them. The client writes Variables through its marshaller, then uses
 * responseFieldMapper to read the reply into Data, whose one nested VerificationRegister carries
 * __typename, token and resend_time. Data and VerificationRegister each pair a Mapper for reading
 * with a marshaller for writing. Both use the same static fields array, so the order of that array
 * must stay the same for both.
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

public final class VerificationRegisterMutation
    implements Mutation<VerificationRegisterMutation.Data, VerificationRegisterMutation.Data, VerificationRegisterMutation
    .Variables> {
  /**
   * Operation text sent to the server. Both declared variables are non-null String and feed the
   * input object, and the selection set lists exactly the three fields that
   * VerificationRegister.fields reads, so a change here needs a matching change there.
   */
  public static final String OPERATION_DEFINITION =
      "mutation verificationRegister($token: String!, $code: String!) {\n"
      + "  verificationRegister(input: {code: $code, token: $token}) {\n"
      + "    __typename\n"
      + "    token\n"
      + "    resend_time\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * Returned by name(); it matches the operation name written in OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "verificationRegister";
    }
  };

  private final VerificationRegisterMutation.Variables variables;

  /**
   * Fails fast on a null token or code, so Variables never holds a null for the two non-null
   * GraphQL variables.
   */
  public VerificationRegisterMutation(@Nonnull String token, @Nonnull String code) {
    Utils.checkNotNull(token, "token == null");
    Utils.checkNotNull(code, "code == null");
    variables = new VerificationRegisterMutation.Variables(token, code);
  }

  /**
   * Returns a fixed identifier string for the operation, the same whatever the variables are.
   */
  @Override
  public String operationId() {
    return "019e46aee2b8bd8250ea8e699d3a7e7cdd9f16047e9d4304d49b64199b749f2e";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Data and the wrapped type are the same here, so the parsed response passes through unchanged.
   */
  @Override
  public VerificationRegisterMutation.Data wrapData(VerificationRegisterMutation.Data data) {
    return data;
  }

  @Override
  public VerificationRegisterMutation.Variables variables() {
    return variables;
  }

  /**
   * Returns a fresh Data.Mapper on each call, which the client uses to read the reply.
   */
  @Override
  public ResponseFieldMapper<VerificationRegisterMutation.Data> responseFieldMapper() {
    return new VerificationRegisterMutation.Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Mutable staging object for the two inputs: setters may be called in any order and repeated,
   * with the last value kept, and the null check happens only in build(), so building before both
   * are set fails there.
   */
  public static final class Builder {
    @Nonnull
    private String token;

    @Nonnull
    private String code;

    Builder() {
    }

    public Builder token(@Nonnull String token) {
      this.token = token;
      return this;
    }

    public Builder code(@Nonnull String code) {
      this.code = code;
      return this;
    }

    public VerificationRegisterMutation build() {
      Utils.checkNotNull(token, "token == null");
      Utils.checkNotNull(code, "code == null");
      return new VerificationRegisterMutation(token, code);
    }
  }

  public static final class Variables extends Operation.Variables {
    /**
     * Holds the variables under their GraphQL names in insertion order, token then code; transient
     * keeps the map out of Java serialization while the token and code fields remain.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @Nonnull
    private final String token;

    @Nonnull
    private final String code;

    Variables(@Nonnull String token, @Nonnull String code) {
      this.token = token;
      this.code = code;
      this.valueMap.put("token", token);
      this.valueMap.put("code", code);
    }

    @Nonnull
    public String token() {
      return token;
    }

    @Nonnull
    public String code() {
      return code;
    }

    /**
     * Callers get a read-only view, so the map filled in the constructor cannot be changed through
     * it.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the two inputs under the same names as $token and $code in OPERATION_DEFINITION, in
      // the order token, code.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("token", token);
          writer.writeString("code", code);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] fields = {
      ResponseField.forObject("verificationRegister", "verificationRegister", new UnmodifiableMapBuilder<String, Object>
              (1)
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
    final VerificationRegister verificationRegister;

    /**
     * Lazily cached toString result; volatile makes a cached value visible to other threads, and a
     * race only computes the same string twice.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * Separate flag because a computed hash of 0 could not otherwise be told apart from one not
     * yet computed.
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable VerificationRegister verificationRegister) {
      this.verificationRegister = verificationRegister;
    }

    @Nullable
    public VerificationRegister verificationRegister() {
      return this.verificationRegister;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null verificationRegister is written as a null object rather than calling its
          // marshaller.
          writer.writeObject(fields[0], verificationRegister != null ? verificationRegister.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "verificationRegister=" + verificationRegister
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
        return (this.verificationRegister == null) ? (that.verificationRegister == null) : this.verificationRegister
            .equals(that.verificationRegister);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Same scheme as VerificationRegister.hashCode: start at 1, multiply by 1000003, then XOR
        // in the field's hash; with a null field the result is 1 * 1000003 ^ 0 = 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (verificationRegister == null) ? 0 : verificationRegister.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final VerificationRegister.Mapper verificationRegisterFieldMapper = new VerificationRegister.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject hands the nested reader to this ObjectReader, which delegates to the shared
        // nested mapper; whatever comes back, null included, goes into Data as is.
        final VerificationRegister verificationRegister = reader.readObject(fields[0], new ResponseReader.ObjectReader
                <VerificationRegister>() {
          @Override
          public VerificationRegister read(ResponseReader reader) {
            return verificationRegisterFieldMapper.map(reader);
          }
        });
        return new Data(verificationRegister);
      }
    }
  }

  public static class VerificationRegister {
    /**
     * Order matters: the marshaller writes and Mapper reads by index 0, 1 and 2, so __typename,
     * token and resend_time must stay at these positions. Only __typename is non-optional (false),
     * which matches the constructor's null check.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList
              ()),
      ResponseField.forString("token", "token", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("resend_time", "resend_time", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String typename;

    @Nullable
    final String token;

    @Nullable
    final Integer resendTime;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public VerificationRegister(@Nonnull String typename, @Nullable String token, @Nullable Integer resendTime) {
      // __typename is the only required field, and a null here fails construction; token and
      // resendTime may be null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.token = token;
      this.resendTime = resendTime;
    }

    @Nonnull
    public String __typename() {
      return this.typename;
    }

    @Nullable
    public String token() {
      return this.token;
    }

    @Nullable
    public Integer resend_time() {
      return this.resendTime;
    }

    /**
     * Writes the three fields in the same index order that Mapper reads them.
     */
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
      if ($toString == null) {
        $toString = "VerificationRegister{"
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
      if (o instanceof VerificationRegister) {
        VerificationRegister that = (VerificationRegister) o;
        // typename is never null after construction, so it is compared directly; the other two
        // fields use a null-safe comparison.
        return this.typename.equals(that.typename)
         && ((this.token == null) ? (that.token == null) : this.token.equals(that.token))
         && ((this.resendTime == null) ? (that.resendTime == null) : this.resendTime.equals(that.resendTime));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Folds each field in turn: multiply the running value by 1000003, then XOR in the field's
        // hash, using 0 for a null field. The fixed order typename, token, resendTime makes equal
        // objects hash alike.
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

    public static final class Mapper implements ResponseFieldMapper<VerificationRegister> {
      @Override
      public VerificationRegister map(ResponseReader reader) {
        // Reads by index from fields, in the order typename, token, resend_time; the constructor
        // then rejects a null typename.
        final String typename = reader.readString(fields[0]);
        final String token = reader.readString(fields[1]);
        final Integer resendTime = reader.readInt(fields[2]);
        return new VerificationRegister(typename, token, resendTime);
      }
    }
  }
}
