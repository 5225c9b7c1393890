/*
 * Keeps a background connection to a push server that it locates through a broker. TokenClientMain
 * runs the loop: it asks the broker for a server, connects, does a key exchange, logs in and then
 * reads packets until it is stopped. In the key exchange the client fetches the server
 * certificate, sends an RSA-encrypted random session key, and then switches both directions to
 * AES/CBC. Every message is a protobuf body written after a four-byte header handled by
 * BasePacket. The outer class starts and stops the thread through restart and stopTokenClient, and
 * it reuses the broker's answer across reconnects through cachedServerInfo.
 */
package com.rentalor.pushservice.appclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;

import com.google.protobuf.ByteString;
import com.rentalor.R;
import com.rentalor.opentalkon.OTOApp;
import com.rentalor.pushpackets.protobuf.Packets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;

public class PushTokenClient extends PushClientBase 
{	
	/**
	 * Timeout in milliseconds, used for both the broker connect and the push server connect.
	 */
	public final static int CONN_TIMEOUT = 10000;
	
	Handler 			handler						= null;
	TokenClientMain 	tokenClientMainThread 		= null;
	
	/**
	 * syncObject1 serialises restart and syncObject2 serialises stopTokenClient, so two restarts
	 * cannot each start a thread.
	 */
	Object syncObject1 = new Object();
	Object syncObject2 = new Object();
		
	/**
	 * Last valid server from the broker, shared by successive TokenClientMain threads so a restart
	 * can skip the broker lookup.
	 */
	Packets.Server cachedServerInfo = null; 
	
	static PushTokenClient instance = null;
	
	/**
	 * Set true by startTokenClientAsync and false by onStopped when the worker's run ends; restart
	 * uses it to decide whether to stop first.
	 */
	boolean started = false;
	
	public PushTokenClient(Handler handler,Context ctx){		
		super(handler,ctx);
	}
	
	public static PushTokenClient getInstance(){
		return instance;
	}
	
	/**
	 * Replaces any earlier singleton without stopping it; getInstance returns null until this has
	 * been called.
	 */
	public static PushTokenClient newInstance(Handler handler,Context ctx,OTOMsgHandler msgHandler,OTONotifyHandler notifyHandler){
		
		instance = new PushTokenClient(handler,ctx);
		instance.registerMsgHandler(msgHandler);
		instance.registerNotifyHandler(notifyHandler);
		return instance;
	}
	
	public void onStopped(){
		started = false;
	}
	
	
	/* 
	 * TokenClientMain Thread Object.
	 **/
	public class TokenClientMain extends Thread
	{
		boolean stopFlag = false;
		/**
		 * Counts failed attempts made while the device reports no connected network; run ends the
		 * thread when it reaches 100000.
		 */
		int notOnlineCount = 0; 
		
		Socket 			pushSocket = null;
		
		/**
		 * Holds the session key from the moment it is generated until the server accepts it;
		 * processPush clears it on every reconnect.
		 */
		byte[] 			tempSessionKey = null; 
		/**
		 * While either cipher is null the connection is in the plain handshake phase, and
		 * sendPacket and processPushPacket both test for this.
		 */
		Cipher 			aesCBCDec  = null; 
		Cipher 			aesCBCEnc  = null; 
		
		public boolean isStopFlag() {
			return stopFlag;
		}

		public void setStopFlag(boolean stopFlag) {
			this.stopFlag = stopFlag;
		}
		
		public Socket getPushSocket(){
			return pushSocket;
		}
		
		public void setPushSocket(SSLSocket mPushSocket){
			this.pushSocket = mPushSocket;
		}
		
		public int getNotOnlineCount() {
			return notOnlineCount;
		}

		public void setNotOnlineCount(int notOnlineCount) {
			this.notOnlineCount = notOnlineCount;
		}
		
		/**
		 * Fills 32 bytes, each taken from the low 8 bits of a SecureRandom int, giving a key sized
		 * for AES-256.
		 */
		public byte[] getSessionKey()
		{
			SecureRandom rand = new SecureRandom();
			
			byte[] sTemp = new byte[32];
			
			for(int i=0;i<32;i++)
				sTemp[i] = (byte)((rand.nextInt()) & 0xff);	
			
			return sTemp;
		}
		
		/**
		 * Strips the PEM markers, Base64-decodes the rest as an X.509 certificate, and
		 * RSA-encrypts a fresh session key with its public key. It returns null on any failure,
		 * and processPushPacket treats null as a failed handshake.
		 */
		public byte[] getEncryptedSessionKey(String userPublicKeyCert)
		{
			tempSessionKey = getSessionKey();
	        
			userPublicKeyCert = userPublicKeyCert.replace("-----BEGIN CERTIFICATE-----", "");
			userPublicKeyCert = userPublicKeyCert.replace("-----END CERTIFICATE-----", "");
			
			try
			{
				byte[] decodedPKCert = Base64.decode(userPublicKeyCert.getBytes(),Base64.DEFAULT);
				
				CertificateFactory fact = CertificateFactory.getInstance("X.509");
				X509Certificate cer = (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(decodedPKCert));
				PublicKey key = cer.getPublicKey();
				
				Cipher mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
				 
				mCipher.init(Cipher.ENCRYPT_MODE, key);
				
		        byte[] ciphertext = mCipher.doFinal(tempSessionKey); 
		        return ciphertext;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * Each call is a separate doFinal, which resets the cipher to its initial key and IV, so
		 * every payload must be decrypted on its own.
		 */
		public byte[] decrypt(byte[] payload)	    	 
		    	  throws Exception
		{
		    	
		    return aesCBCDec.doFinal(payload);		    	  
		}
		
		public byte[] encrypt(byte[] payload) throws IllegalBlockSizeException, BadPaddingException
		{		    	  
			return aesCBCEnc.doFinal(payload);
		}
		
		/**
		 * Opens a one-shot plain connection to the broker, sends the app version and returns the
		 * server it names. It throws IOException if the reply lacks GetConnServerResp, and the
		 * finally block closes the socket on every path.
		 */
		public Packets.Server processBroker(String hostAddr,int hostPort)
			throws IOException	    		
		{
			Socket brokerSocket = new Socket();			
			
			try
			{
			brokerSocket.connect(new InetSocketAddress(hostAddr, hostPort),CONN_TIMEOUT);
			brokerSocket.setReuseAddress(true);
			brokerSocket.setTcpNoDelay(true);

			sendPacket(brokerSocket, 
					   Packets.Broker.newBuilder()
					   				 .setGetConnServer(Packets.BrokerGetConnServer.newBuilder()
							   		. setAppVersion(OTOApp.Companion.getInstance().getGetVersionCode())).build());
			
			Packets.Broker respPacket = Packets.Broker.parseFrom(readPacket(brokerSocket).getBody());
		
			if(!respPacket.hasGetConnServerResp())
			{
				throw new IOException("GetConnServer Failed");
			}
			
			brokerSocket.close();			
			return respPacket.getGetConnServerResp().getServer();
			}
			finally
			{
				brokerSocket.close();
			}
		}
		
		/**
		 * Derives the 16-byte IV from the 32-byte session key and returns null for any other
		 * length. The key is read as eight little-endian ints. Int i is XORed with int i+4 and a
		 * fixed constant, the four results are sorted, and each is written big-endian.
		 */
		public byte[] getInitVector(byte[] sharedSecret) 
		{
			
			if(sharedSecret.length  != 32) return null;

		    byte[] iv = new byte[16]; 
			int temp[] = new int[8];
			int init = 0; 
			
			for(int i = 0 ; i < 32; i +=4) 
			{ 
				temp[init] = 0; 
				// For example, key bytes 01 00 00 00 at offset 0 give temp[0] = 1.
				temp[init++] = ByteBuffer.wrap(Arrays.copyOfRange(sharedSecret, i , i+4)).order(ByteOrder.LITTLE_ENDIAN).getInt(); 
			} 
			
			int[] tiv = new int[4]; 
			tiv[0] = temp[0] ^ temp[4] ^ 0xE4A15C24; 
			tiv[1] = temp[1] ^ temp[5] ^ 0xCA1FB312; 
			tiv[2] = temp[2] ^ temp[6] ^ 0x5D1A3C35; 
			tiv[3] = temp[3] ^ temp[7] ^ 0x91AC234D; 
			
			// The sort compares signed ints, so negative values come first; this ordering decides
			// where each word lands in the IV.
			Arrays.sort(tiv); 
			
			iv[0] = (byte) ((tiv[0]>>24)&0xFF); 
			iv[1] = (byte) ((tiv[0]>>16)&0xFF); 
			iv[2] = (byte) ((tiv[0]>>8)&0xFF); 
			iv[3] = (byte) (tiv[0]&0xFF); 
			
			iv[4] = (byte) ((tiv[1]>>24)&0xFF); 
			iv[5] = (byte) ((tiv[1]>>16)&0xFF); 
			iv[6] = (byte) ((tiv[1]>>8)&0xFF); 
			iv[7] = (byte) (tiv[1]&0xFF); 
			
			iv[8] =  (byte) ((tiv[2]>>24)&0xFF); 
			iv[9] =  (byte) ((tiv[2]>>16)&0xFF); 
			iv[10] = (byte) ((tiv[2]>>8)&0xFF); 
			iv[11] =  (byte) (tiv[2]&0xFF); 
			
			iv[12] =  (byte) ((tiv[3]>>24)&0xFF); 
			iv[13] =  (byte) ((tiv[3]>>16)&0xFF); 
			iv[14] = (byte) ((tiv[3]>>8)&0xFF); 
			iv[15] =  (byte) (tiv[3]&0xFF); 
			
			return iv;
		} 

		// Sets up the AES/CBC ciphers from the session key.
	    public void applyAesCBCMoudle(byte[] sharedSecret)
	    {
	    	// Encryption and decryption use the same key and IV. Any failure is only printed, so
	    	// the caller continues without an exception.
	    	try
	    	{
	    		aesCBCEnc = Cipher.getInstance("AES/CBC/PKCS7Padding");
	    		aesCBCDec = Cipher.getInstance("AES/CBC/PKCS7Padding");
	    		
	    		SecretKeySpec skeySpec = new SecretKeySpec(sharedSecret, "AES");				
	    		IvParameterSpec ivSpec = new IvParameterSpec(getInitVector(sharedSecret));
	    		
	    		aesCBCEnc.init(Cipher.ENCRYPT_MODE, skeySpec,ivSpec);
	    		aesCBCDec.init(Cipher.DECRYPT_MODE, skeySpec,ivSpec);
	    		
	    	}
	    	catch(Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Handles one packet from the push server. It returns false when the connection should be
	     * re-established: a login FAIL, a failed session-key encryption, a missing session key, or
	     * a SetSessionKey FAIL. Packets without ClientSecure are ignored and still return true.
	     */
	    public boolean processPushPacket(Packets.PushService pushSvc)
	    		throws Exception
	    {	    	
	    	if(pushSvc.hasClientSecure())
	    	{
	    		Packets.PushServiceClientSecure clientSecure = pushSvc.getClientSecure();
	    		
	    		// Once the ciphers exist, only encrypted Data packets are acted on. Each one is
	    		// decrypted and parsed as a nested PushService.
	    		if((aesCBCDec != null) && (aesCBCEnc != null))
	    		{	    			
	    			if(clientSecure.hasData())
	    			{
	    				byte[] payload = clientSecure.getData().getPayload().toByteArray();
	    				payload = decrypt(payload);	    				
	    				Packets.PushService decPushSvc = Packets.PushService.parseFrom(payload);
	    				
	    				// A ping is answered straight away with a pong, which sendPacket encrypts
	    				// because the ciphers are set.
	    				if(decPushSvc.hasPing())
	    				{	    					
	    					Packets.PushService pong = Packets.PushService.newBuilder().setPong(Packets.Pong.newBuilder()).build();	    					
		    				sendPacket(this, pong);	    					
	    				}
	    				else
	    				{
	    					if(decPushSvc.hasClient())
	    					{
	    						if(decPushSvc.getClient().hasClientLoginResp())
	    						{
	    							// A successful login response needs no action, and only a FAIL
	    							// forces a reconnect. Non-login client messages go to
	    							// onReceivedPushPacket.
	    							if(decPushSvc.getClient().getClientLoginResp().getResp().equals(Packets.PushClientLogin_Resp.Response.FAIL))
	    							{
	    								return false;
	    							}
	    						}
	    						else
	    						{
	    							onReceivedPushPacket(decPushSvc);
	    						}
	    					}
	    				}
	    			}
	    		}
	    		else
	    		{
		    		// Handshake step two: the server has sent its certificate, so the client
		    		// replies in plain form with the RSA-encrypted session key.
		    		if(clientSecure.hasGetServerPublicKeyResp())
		    		{
		    			byte[] payload = getEncryptedSessionKey(clientSecure.getGetServerPublicKeyResp().getKey());
		    			if(payload == null)
		    				return false;
		    			Packets.PushService setSessionKey = Packets.PushService.newBuilder()
		    					                     .setClientSecure(Packets.PushServiceClientSecure.newBuilder()
		    					                     .setSetSessionKey(Packets.PushServiceClientSecure.SetSessionKey.newBuilder()
		    					                      .setPayload(ByteString.copyFrom(payload)))).build();
		    			sendPacket(this, setSessionKey); 
		    		}
		    		else if(clientSecure.hasSetSessionKeyResp())
		    		{
		    			// Handshake step three: the ciphers are installed before the login is
		    			// sent, so the ClientLogin with token and app code travels encrypted.
		    			if(clientSecure.getSetSessionKeyResp().getResponse().equals(Packets.PushServiceClientSecure.SetSessionKeyResp.Response.OK))
		    			{
		    				if(tempSessionKey == null)
		    					return false;
			    				
		    				applyAesCBCMoudle(tempSessionKey);

		    				Packets.PushService clientLogin = Packets.PushService.newBuilder()
		    						                .setClient(Packets.PushServiceClient.newBuilder()
		    						                .setClientLogin(Packets.PushClientLogin.newBuilder()
		    						                .setToken(OTOApp.Companion.getInstance().getGetToken())
		    						                .setAppCode(OTOApp.Companion.getInstance().getGetAppCode()))).build();
		    				
		    				sendPacket(this, clientLogin);
		    			}
		    			else if(clientSecure.getSetSessionKeyResp().getResponse().equals(Packets.PushServiceClientSecure.SetSessionKeyResp.Response.FAIL))
		    			{
		    				// The rejected key is discarded so that a later SetSessionKeyResp OK
		    				// cannot install it.
		    				tempSessionKey = null;
		    				return false;
		    			}		    			
		    		}
	    		}
	    	}
	    	
	    	return true;	    	
	    }
		
		/**
		 * Runs one server session until the stop flag is set. Read or parse errors propagate to
		 * run, which decides whether to retry. A false result from processPushPacket instead waits
		 * two seconds and redoes the whole connect and handshake against the same server.
		 */
		public void processPush(Packets.Server serverInfo)
			throws Exception
		{
			boolean tryConnFlag = true;
			for(;;)
			{
				if(isStopFlag()){
					break;
				}
				
				if(tryConnFlag)
				{						
					// The crypto state is cleared before a new socket is opened, so the first
					// messages on it go out in plain form.
					aesCBCDec = null;
					aesCBCEnc = null;
					tempSessionKey = null;
					
					if(pushSocket != null)
					{
						try { pushSocket.close(); } catch(IOException closeEx) { }
					}
					
					pushSocket = new Socket();					
					
					InetSocketAddress addr = new InetSocketAddress(serverInfo.getIpAddr(),serverInfo.getPort());
					
					try
					{
						// Every connect failure is wrapped in a plain Exception so that run's
						// single catch handles it.
						pushSocket.connect(addr,CONN_TIMEOUT);
					}
					catch(AssertionError ae)
					{
						throw new Exception(ae);
					}
					catch(java.io.IOException io)
					{
						throw new Exception(io);
					}
					catch(Exception ex)
					{
						throw new Exception(ex);
					}

					pushSocket.setReuseAddress(true);
					pushSocket.setTcpNoDelay(true);
										
					Packets.PushService getServerKey = Packets.PushService.newBuilder()
									             .setClientSecure(Packets.PushServiceClientSecure.newBuilder() 
									             .setGetServerPublicKey(Packets.PushServiceClientSecure.GetServerPublicKey.newBuilder()
									             .setClientVersion(String.valueOf(OTOApp.Companion.getInstance().getGetVersionCode())))).build();
					
					// Handshake step one: request the server public key, reporting the version
					// code as a string.
					sendPacket(this, getServerKey);					
					tryConnFlag = false;
				}
				
				// This blocks until a full packet arrives; stopTokenClientAsync closes the socket
				// so that a stopped thread leaves this read through an exception.
				Packets.PushService pushSvc = Packets.PushService.parseFrom(readPacket(pushSocket).getBody());				
				
				if(!processPushPacket(pushSvc))
				{										
					Thread.sleep(2000);			
					tryConnFlag = true;					
				}
			}
		}
		
		/**
		 * Loops over broker lookup and push sessions. It stops on the stop flag, on interruption,
		 * when the sleep is interrupted, or after 100000 failures with no connected network.
		 * onStopped runs on every exit.
		 */
		@Override
		public void run() {
			
			stopFlag = false;
			
			int cachedCount = 0;
			
			while(true)
			{
				if(stopFlag) break;
				if(interrupted()) break;
				
				try
				{
					// After a broker lookup resets cachedCount to 0, the cached server is retried
					// six more times (counts 0 to 5) before the broker is asked again.
					if((cachedServerInfo != null) && (cachedCount <= 5))
					{
						cachedCount++;
					}
					else
					{
						// The system property caldero.server points the broker at the stand-in of stubs/server, on the port after its web port
						android.net.Uri stub = System.getProperty("caldero.server") == null ? null : android.net.Uri.parse(System.getProperty("caldero.server"));
						Packets.Server tmpServer = processBroker(
								stub != null ? stub.getHost() : OTOApp.Companion.getInstance().getContext().getString(R.string.oto_broker_appclient_host),
								stub != null ? stub.getPort() + 1 : Integer.parseInt(OTOApp.Companion.getInstance().getContext().getString(R.string.oto_broker_appclient_port)));

						// A port of -1 from the broker counts as no server; the exception sends
						// control to the retry path.
						if(tmpServer.getPort() != -1)
						{
							cachedServerInfo = tmpServer;
							cachedCount = 0;
						}
						else
						{
							throw new Exception ("Can't get server valid server information.");
						}
					}
					
					// Reaching a usable server resets the offline counter.
					notOnlineCount = 0;
					
					// processPush returns normally only when the stop flag is set; continue then
					// leads to the break at the top.
					processPush(cachedServerInfo);
					continue;
				}
				catch(Exception ex)
				{
					if(stopFlag) break;
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						break;
					}
					
					// After a two-second pause, a connected network means retry immediately.
					// Without one, the counter grows, and at 100000 it resets and control falls
					// through to the final break.
					ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
					NetworkInfo ni = connMgr.getActiveNetworkInfo(); 
					
					try
					{
						if((ni != null) && (ni.isConnected()))
						{
							continue;
						}
						
						if(++notOnlineCount >= 100000)
						{
							notOnlineCount = 0;
						}
						else continue;
					}
					catch(NullPointerException nullEx)
					{
						if(++notOnlineCount >= 100000)
						{
							notOnlineCount = 0;
						}
						else continue;
					}					
				}		
				
				break;
			}
			
			onStopped();
		}
		
	};	
	
	/**
	 * Sends on behalf of callers outside the worker thread. It returns false when there is no
	 * thread or socket, or when sending throws, and it encrypts whenever the handshake has
	 * finished.
	 */
	@Override
	public boolean sendPacket(Packets.PushService pushSvc){
		
		if(tokenClientMainThread == null){
			return false;
		}
		
		if(tokenClientMainThread.getPushSocket() == null){
			return false;
		}
		
		try{
			sendPacket(tokenClientMainThread,pushSvc);
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}	
	
	/**
	 * Requests a stop and waits up to 30 seconds for the worker to end. The reference is cleared
	 * even when there was no thread or the join timed out.
	 */
	@Override
	public void stopTokenClient(){ 
		
		synchronized (syncObject2) 
		{			
			if(stopTokenClientAsync())
			{
				try {
					if(tokenClientMainThread!=null)
						tokenClientMainThread.join(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
			
			tokenClientMainThread = null;			
		}
	}
	
	/**
	 * Under syncObject1, stops any running worker and starts a new one; stopTokenClient takes
	 * syncObject2 inside this lock.
	 */
	public void restart(String token){
		
		synchronized (syncObject1) 
		{
			if(started) {
				stopTokenClient();
			}

			startTokenClientAsync();
		}		
	}
	
	/**
	 * Returns false when there is no worker. Otherwise it sets the flag, interrupts the thread and
	 * closes the socket so that a blocking read ends.
	 */
	private boolean stopTokenClientAsync(){ 

		if(tokenClientMainThread == null) return false;
		
		tokenClientMainThread.setStopFlag(true);
		tokenClientMainThread.interrupt();
		
		final TokenClientMain stopMainThread = tokenClientMainThread;
		final Socket stopSocket = stopMainThread.getPushSocket();
		if(stopSocket!=null)
		{
			// The socket is closed on a separate thread so the caller is not held up by the close.
			Runnable serviceStopRun = new Runnable(){
				@Override
				public void run() {
					try
					{
						stopSocket.close();
						// The reference is cleared only if the worker has not already swapped in a
						// newer socket.
						if(stopMainThread.getPushSocket() == stopSocket)
							stopMainThread.setPushSocket(null);
					}
					catch(Exception ex){ ex.printStackTrace(); }
				}		
			};
			
			Thread threadServiceStop = new Thread(serviceStopRun);
			threadServiceStop.setName("TokenClientStopThread");
			threadServiceStop.start();
		}				
		
		return true;
	}
	
	/**
	 * Each call creates a new TokenClientMain; the old thread must already be stopped, as restart
	 * ensures.
	 */
	private void startTokenClientAsync()
	{
		started = true;
		tokenClientMainThread = new TokenClientMain();
		tokenClientMainThread.setPriority(Thread.MAX_PRIORITY);
		tokenClientMainThread.setName("TokenClientMainThread");
        tokenClientMainThread.start();
	}

	@Override
	public void restartTokenClient() {
		restart(OTOApp.Companion.getInstance().getGetToken());		
	}
	

	///////////////////////////////////////////// <-- Protobuf Lowlevel Communication Functions
	
		
	public BasePacket readPacket(Socket pushSocket)
    		throws IOException
    {
    	BasePacket rawPacket = new BasePacket();    	    	
    	InputStream in = pushSocket.getInputStream();
    	
    	// The four-byte header is read first because BasePacket derives the body length from it.
    	readData(in,rawPacket.getHeader(),0,4);
    	rawPacket.decodeHeader();
    	
    	readData(in,rawPacket.getBody(),0,rawPacket.getBodySize());

    	return rawPacket;	    	
    }
	

	/**
	 * Before the handshake finishes, the packet is framed and sent as-is. Afterwards the whole
	 * serialised packet is AES-encrypted, wrapped as ClientSecure.Data, serialised again and
	 * framed.
	 */
	public void sendPacket(TokenClientMain mainThread,Packets.PushService pushSvcPkt)
			throws IOException, IllegalBlockSizeException, BadPaddingException
	{
		if((mainThread.aesCBCEnc != null) && (mainThread.aesCBCDec != null))
		{		    	 
	    	 byte[] encryptedData = mainThread.encrypt(pushSvcPkt.toByteArray());	    	 
	    	 pushSvcPkt =  Packets.PushService.newBuilder().setClientSecure(Packets.PushServiceClientSecure.newBuilder().setData(Packets.PushServiceClientSecure.EncryptedData.newBuilder().setPayload(ByteString.copyFrom(encryptedData)))).build(); 
	    	 
	    	 BasePacket rawPacket = new BasePacket();
	    	 rawPacket.setBody(pushSvcPkt.toByteArray());
	    	 encryptedData = rawPacket.getHeaderAndBody();	    	 
	    	 
	    	 sendData(mainThread.getPushSocket(),encryptedData);
		}
		else
		{
			BasePacket reqRawPacket = new BasePacket();
			reqRawPacket.setBody(pushSvcPkt.toByteArray());
			sendData(mainThread.getPushSocket(),reqRawPacket.getHeaderAndBody());
		}
	}
	
	/**
	 * Broker traffic is never encrypted.
	 */
	public void sendPacket(Socket mSocket,Packets.Broker broker)
			throws IOException
    {
		BasePacket reqRawPacket = new BasePacket();
		reqRawPacket.setBody(broker.toByteArray());    	
		sendData(mSocket,reqRawPacket.getHeaderAndBody());		
    }
    
    
    /**
     * Fills body up to bodySize, looping because a single read may return fewer bytes than asked.
     * It throws when the stream ends early.
     */
    public void readData(InputStream serverIn,byte[] body,int offset,int bodySize)
    				throws IOException    			
    {    	    	
    	int rdAmt,pos = offset;
    	
    	while(true)
    	{
    		// With offset 0, as all callers pass, the requested count is what remains. Once that
    		// reaches zero, read returns 0 and the loop ends; for a 10-byte body, reads of 6 and 4
    		// bytes leave 0 to request.
    		rdAmt = serverIn.read(body,pos,bodySize-pos-offset);
    		if(rdAmt == 0) break;
    		if(rdAmt == -1) throw new IOException("End of Stream");
    		pos += rdAmt;    		
    	}    	
    }
    
    /**
     * Writes the whole framed array in one call and leaves flushing and closing to the socket's
     * owner.
     */
    public void sendData(Socket pushSocket,byte[] bytDat)
    				throws IOException
    {
    	OutputStream serverOut = pushSocket.getOutputStream();
    	serverOut.write(bytDat);
    }
}
