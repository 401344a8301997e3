/*
 * Builds SOAP request envelopes for an authenticate call and a collect call, and parses the XML
 * replies into typed response objects. Each request build creates a fresh random transaction id
 * and stores it in pendingTransactionId. parseAuthenticateResponse and parseCollectResponse return
 * a response only when its transactionId equals the most recently created id, so a reply must be
 * parsed before the next request is built. Parsing uses XmlResponse helpers that match element
 * names ignoring case and namespace prefixes. Fault replies skip the transaction check.
 */
package app.auth.credentials;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import logging.Logger2;

/**
 * Helper class for communicating with BankID auth provider web service.
 */
public class BankIdClient
{
	/**
	 * Parsed reply to an authenticate request, holding the auto-start token and order reference
	 * read from its direct child elements.
	 */
	static public class AuthenticateResponse extends BaseResponse
	{
		private String autoStartToken;
		private String orderRef;

		/**
		 * Returns null when the XML fails to parse or has no AuthenticateResponse element below
		 * the root; parseXmlElement has already logged the reason.
		 */
		static AuthenticateResponse parseAuthenticate(String xml)
		{
			Element el = parseXmlElement( xml, "AuthenticateResponse" );
			if (el != null)
				return new AuthenticateResponse( el );
			return null;
		}

		private AuthenticateResponse( Element el )
		{
			super( el, MessageType.Authenticate );
			autoStartToken = getChildText( el, "AutoStartToken" );
			// Tag matching ignores case, so "orderRef" also matches "OrderRef"; a missing child
			// leaves the field null.
			orderRef = getChildText( el, "orderRef" );
		}

		public String getAutoStartToken()
		{
			return autoStartToken;
		}

		public String getOrderRef()
		{
			return orderRef;
		}
	}

	/**
	 * Adds the transactionId that BankIdClient compares with its pending id; the single-argument
	 * constructor leaves it null.
	 */
	static private abstract class BaseResponse extends XmlResponse
	{
		private String transactionId;

		protected BaseResponse( MessageType type )
		{
			super( type );
		}

		protected BaseResponse( Element el, MessageType type )
		{
			this( type );
			transactionId = getChildText( el, "transactionId" );
		}

		public String getTransactionId()
		{
			return transactionId;
		}
	}

	/**
	 * Parsed reply to a collect poll: progress status, signature, OCSP response and user fields
	 * gathered from repeated attributes children.
	 */
	static public class CollectResponse extends BaseResponse
	{
		private String signature;
		private ProgressStatus progressStatus;
		private String ocspResponse;
		private EnumMap< UserField, String > userInfo;

		static CollectResponse parseCollect(String xml)
		{
			Element el = parseXmlElement( xml, "CollectResponse" );
			if (el != null)
				return new CollectResponse( el );
			return null;
		}

		private CollectResponse( Element el )
		{
			super( el, MessageType.Collect );
			signature = getChildText( el, "signature" );
			// A missing progressStatus child maps to UNKNOWN. A present name must equal a constant
			// exactly, because valueOf is case-sensitive; otherwise IllegalArgumentException
			// propagates out of parseCollect, since the constructor runs outside parseXmlElement's
			// try block.
			String progressStatusName = getChildText( el, "progressStatus" );
			if (progressStatusName != null)
			{
				progressStatus = ProgressStatus.valueOf( progressStatusName );
			}
			else
			{
				progressStatus = ProgressStatus.UNKNOWN;
			}
			EnumMap< UserField, String > info = new EnumMap<>( UserField.class );
			// Each attributes child holds a name/value pair. The case-insensitive check sends a
			// pair named "Validation.OCSP.Response" to ocspResponse. Other names go through
			// UserField.fromName, and pairs whose name maps to null or whose value is missing are
			// dropped.
			List< Element > children = findChildren( el, "attributes" );
			for (Element child : children)
			{
				String name = getChildText( child, "name" );
				String value = getChildText( child, "value" );
				if ("validation.ocsp.response".equalsIgnoreCase( name ))
				{
					ocspResponse = value;
				}
				else
				{
					UserField field = UserField.fromName( name );
					if (field != null && value != null)
						info.put( field, value );
				}
			}
			// userInfo stays null rather than an empty map when no attribute matched, so callers
			// must check for null.
			if (!info.isEmpty())
			{
				userInfo = info;
			}
		}

		public String getOcspResponse()
		{
			return ocspResponse;
		}

		public ProgressStatus getProgressStatus()
		{
			return progressStatus;
		}

		public String getSignature()
		{
			return signature;
		}

		public EnumMap< UserField, String > getUserInfo()
		{
			return userInfo;
		}
	}

	/**
	 * Parsed GrpFault element. It has no transaction id and is never matched against the pending
	 * one.
	 */
	static public class FaultResponse extends XmlResponse
	{
		private FaultStatus faultStatus;

		static FaultResponse parseFault(String xml)
		{
			Element el = parseXmlElement( xml, "GrpFault" );
			if (el != null)
				return new FaultResponse( el );
			return null;
		}

		private FaultResponse()
		{
			super( MessageType.Fault );
		}

		private FaultResponse( Element el )
		{
			this();
			// Same rule as progress status: a missing child gives UNKNOWN, and an unmatched name
			// makes valueOf throw.
			String statusName = getChildText( el, "faultStatus" );
			if (statusName != null)
			{
				faultStatus = FaultStatus.valueOf( statusName );
			}
			else
			{
				faultStatus = FaultStatus.UNKNOWN;
			}
		}

		public FaultStatus getFaultStatus()
		{
			return faultStatus;
		}
	}

	/**
	 * Base of all parsed replies; its static helpers walk a DOM tree by local element name.
	 */
	static public abstract class XmlResponse
	{
		static public enum MessageType
		{
			Authenticate,
			Collect,
			Fault,
		}

		/**
		 * Depth-first search. It first checks the direct children of node, then recurses into each
		 * element child in document order and returns the first hit. The node passed in is never
		 * compared itself. For Envelope > Body > CollectResponse, Envelope's children give no
		 * match, and the recursion into Body finds it.
		 */
		static protected Element findElement( Node node, String tag )
		{
			Element el = findFirstChild( node, tag );
			if (el == null)
			{
				NodeList childNodes = node.getChildNodes();
				for (int i = 0; i < childNodes.getLength(); i++)
				{
					Node childNode = childNodes.item( i );
					if (childNode instanceof Element)
					{
						el = findElement( childNode, tag );
						if (el != null)
							break;
					}
				}
			}
			return el;
		}

		/**
		 * Looks only at direct children. Returns the text content of the first match, including
		 * text of its descendants, or null when there is none.
		 */
		static protected String getChildText( Node node, String tag )
		{
			Node child = findFirstChild( node, tag );
			if (child != null)
			{
				return child.getTextContent();
			}
			return null;
		}

		static protected Element findFirstChild( Node parent, String tag )
		{
			List< Element > children = findChildren( parent, tag );
			if (children.isEmpty())
				return null;
			return children.get( 0 );
		}

		/**
		 * Both the wanted tag and each child's tag lose any prefix up to the first colon and are
		 * compared ignoring case, so "GRP:CollectResponse" and "collectresponse" both match
		 * "CollectResponse". Only direct element children are returned, in document order, and the
		 * list is empty when none match.
		 */
		static protected List< Element > findChildren( Node parent, String tag )
		{
			tag = stripNamespacePrefix( tag );
			List< Element > result = new ArrayList<>();
			NodeList childNodes = parent.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++)
			{
				Node node = childNodes.item( i );
				if (node instanceof Element)
				{
					Element el = (Element)node;
					if (tag.equalsIgnoreCase( stripNamespacePrefix( el.getTagName() ) ))
						result.add( el );
				}
			}
			return result;
		}

		static protected Element parseXmlElement( String xml, String expectedTag )
		{
			try
			{
				ByteArrayInputStream inputStream;
				// A null xml throws NullPointerException here, which the outer catch logs and
				// turns into null.
				inputStream = new ByteArrayInputStream( xml.getBytes( "UTF-8" ) );
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try
				{
					// With this feature on, any DOCTYPE in a reply makes parse throw, and the
					// outer catch returns null.
					factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
				}
				catch (ParserConfigurationException unsupported)
				{
					// The platform parser does not support this feature.
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse( inputStream );
				// The search starts below the document root, as findElement never compares the
				// node it is given.
				Element element = findElement( doc.getDocumentElement(), expectedTag );
				if (element != null)
					return element;
				Logger2.info( "Expected tag " + expectedTag + " not found" );
			}
			catch (Exception ex)
			{
				// Any failure, whether encoding, parser setup or malformed XML, is logged and
				// yields null, the same result callers get for a missing tag.
				Logger2.error( "Error parsing bankid response XML", ex );
			}
			return null;
		}

		/**
		 * Keeps only the text after the first colon: "S:Body" becomes "Body", and a tag without a
		 * colon is returned unchanged.
		 */
		static private String stripNamespacePrefix( String tag )
		{
			final char prefixSeparatorChar = ':';
			int pos = tag.indexOf( prefixSeparatorChar );
			if (pos != -1)
			{
				tag = tag.substring( pos + 1 );
			}
			return tag;
		}

		protected XmlResponse( MessageType type )
		{
			this.type = type;
		}

		public MessageType getType()
		{
			return type;
		}

		protected MessageType type;
	}

	/**
	 * policy and displayName are substituted verbatim into every request built by this client.
	 */
	public BankIdClient( String policy, String displayName )
	{
		this.policy = policy;
		this.displayName = displayName;
	}

	/**
	 * Returns null when parsing fails or when the reply's id differs from the one created by the
	 * latest authenticateRequest or collectRequest call.
	 */
	public AuthenticateResponse parseAuthenticateResponse( String xml )
	{
		AuthenticateResponse response = AuthenticateResponse.parseAuthenticate( xml );
		if (matchesTransaction( response ))
			return response;
		return null;
	}

	public CollectResponse parseCollectResponse( String xml )
	{
		CollectResponse response = CollectResponse.parseCollect( xml );
		if (matchesTransaction( response ))
			return response;
		return null;
	}

	/**
	 * Placeholders are filled by plain String.replace. Calling this replaces pendingTransactionId,
	 * so a reply to any earlier request no longer matches.
	 */
	public String authenticateRequest(final String personalNumber)
	{
		final String template = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
				+ "  <S:Body>\n"
				+ "    <GRP:AuthenticateRequest\n"
				+ "      xmlns:GRP=\"http://funktionstjanster.se/grp/service/v1.0.0/\"\n"
				+ "      xmlns:tns=\"http://logic.grp.mobilityguard.com/\">\n"
				+ "      <policy>PARAM_POLICY</policy>\n"
				+ "      <tns:displayName>PARAM_DISPLAY_NAME</tns:displayName>\n"
				+ "      <transactionId>PARAM_TRANSACTION_ID</transactionId>\n"
				+ "      <personalNumber>PARAM_PERSONAL_NUMBER</personalNumber>\n"
				+ "      <provider>PARAM_PROVIDER</provider>\n"
				+ "    </GRP:AuthenticateRequest>\n"
				+ "  </S:Body>\n"
				+ "</S:Envelope>\n";
		// The provider is fixed; apart from provider and personal number, the substitutions match
		// collectRequest.
		String providerName = "bankid";
		String request = template.replace( "PARAM_POLICY", policy );
		request = request.replace( "PARAM_PROVIDER", providerName );
		request = request.replace( "PARAM_DISPLAY_NAME", displayName );
		request = request.replace( "PARAM_TRANSACTION_ID", newTransactionId() );
		request = request.replace( "PARAM_PERSONAL_NUMBER", personalNumber );
		return request;
	}

	/**
	 * Also creates a new transaction id, so the collect reply is matched against this id, not the
	 * authenticate one.
	 */
	public String collectRequest(String orderReference)
	{
		final String template = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
				+ "  <S:Body>\n"
				+ "    <GRP:CollectRequest\n"
				+ "      xmlns:GRP=\"http://funktionstjanster.se/grp/service/v1.0.0/\"\n"
				+ "      xmlns:tns=\"http://logic.grp.mobilityguard.com/\">\n"
				+ "      <policy>PARAM_POLICY</policy>\n"
				+ "      <tns:displayName>PARAM_DISPLAY_NAME</tns:displayName>\n"
				+ "      <transactionId>PARAM_TRANSACTION_ID</transactionId>\n"
				+ "      <orderRef>PARAM_ORDER_REF</orderRef>\n"
				+ "    </GRP:CollectRequest>\n"
				+ "  </S:Body>\n"
				+ "</S:Envelope>\n";
		String request = template.replace( "PARAM_POLICY", policy );
		request = request.replace( "PARAM_DISPLAY_NAME", displayName );
		request = request.replace( "PARAM_TRANSACTION_ID", newTransactionId() );
		request = request.replace( "PARAM_ORDER_REF", orderReference );
		return request;
	}

	/**
	 * Fault replies bypass matchesTransaction.
	 */
	public FaultResponse parseFaultResponse( String xml )
	{
		return FaultResponse.parseFault( xml );
	}

	/**
	 * Overwrites the single pending id, so only one outstanding request per client can be matched.
	 */
	private String newTransactionId()
	{
		pendingTransactionId = UUID.randomUUID();
		return pendingTransactionId.toString();
	}

	/**
	 * Compares UUID values rather than strings, so the letter case of the hex digits does not
	 * matter. A request must have been built first so that pendingTransactionId is set.
	 */
	private boolean matchesTransaction( BaseResponse response )
	{
		if (response == null)
			return false;
		UUID transactionId = UUID.fromString( response.getTransactionId() );
		return pendingTransactionId.equals( transactionId );
	}

	/**
	 * Null until the first request is built; replaced on every build.
	 */
	private UUID pendingTransactionId;

	private final String policy;
	private final String displayName;
}
