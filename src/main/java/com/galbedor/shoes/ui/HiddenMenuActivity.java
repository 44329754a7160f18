/*
 * Screen that starts Klip app-to-app requests and shows the latest stored Klip result. On creation
 * it binds the address text view, wires four buttons and fills the text, then registers with the
 * shared KakaoKlipKit instance so that onFetched() redraws the text. Each button asks an instance
 * from KakaoKlipKit.newInstance() to prepare one request (auth, KLAY send, token send or card
 * send). When the asynchronous result carries a non-empty request key, the key is saved in
 * DataManager and a request is launched with it; otherwise a short failure toast appears. The
 * observer is removed in both finish() and onDestroy().
 */
package com.galbedor.shoes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.AbstractActivity;
import com.galbedor.shoes.tools.datamgr.DataManager;
import com.galbedor.shoes.tools.kakaoklip.KakaoKlipKit;
import com.galbedor.shoes.tools.kakaoklip.model.AbstractAppToAppDataBuilder;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilsString;

public class HiddenMenuActivity extends AbstractActivity
    implements KakaoKlipKit.KakaoKlipObserver
{
    /**
     * Shows the string form of DataManager's stored Klip result; it is bound in initialize() and
     * rewritten by fillContents().
     */
    protected TextView theTextViewKlaytnAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_menu);

        // The order matters: fillContents() writes to the view that initialize() binds. An
        // exception in any step is logged, later steps are skipped, and the screen stays open.
        try
        {
            initialize();
            installEvent();
            fillContents();
        }
        catch (Exception e)
        {
            LOG.error(e);
        }

        // Registration comes after setup, so onFetched() redraws a text view that is already
        // bound.
        KakaoKlipKit.getInstance().addObserver(this);
    }

    @Override
    public void finish()
    {
        super.finish();

        // Unregisters as soon as the screen starts finishing, which is earlier than onDestroy(),
        // so results stop arriving at a closing screen.
        KakaoKlipKit.getInstance().removeObserver(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Also when the system destroys the screen without finish(), e.g. on rotation.
        KakaoKlipKit.getInstance().removeObserver(this);
    }

    @Override
    protected void initialize()
    {
        theTextViewKlaytnAddress = findViewById(R.id.tv_klaytn_address);
    }

    @Override
    protected void installEvent()
    {
        findViewById(R.id.btn_auth).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Auth flow: prepareAuth reports back through the listener rather than returning a
                // value, so all follow-up work happens inside onResult.
                KakaoKlipKit.newInstance().prepareAuth(new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>()
                {
                    @Override
                    public void onResult(AbstractAppToAppDataBuilder.Result result)
                    {
                        LOG.info(">> prepareAuth.onResult()");
                        LOG.info("  ++ result : " + result);

                        // A null result and an empty key both count as failure. Only a usable key
                        // is kept in DataManager and passed to request(), with this activity as
                        // the context that launches it.
                        if (result != null && UtilsString.isNotEmpty(result.getRequestKey()))
                        {
                            DataManager.getInstance().setRequestKey(result.getRequestKey());
                            KakaoKlipKit.newInstance().request(HiddenMenuActivity.this, result.getRequestKey());
                        }
                        else
                            Toast.makeText(HiddenMenuActivity.this, "Kilp 연동에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        findViewById(R.id.btn_send_klay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // KLAY send: passes the stored Klaytn address, a fixed address and the amount "1".
                // The result is handled exactly like the auth case.
                KakaoKlipKit.newInstance().prepareSendKlay(DataManager.getInstance().getKlaytnAddress(),
                    "0x18024346128445dd1028dfe2698d364AB897072d", "1", new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>()
                    {
                        @Override
                        public void onResult(AbstractAppToAppDataBuilder.Result result)
                        {
                            LOG.info(">> prepareSendCard.onResult()");
                            LOG.info("  ++ result : " + result);

                            if (result != null && UtilsString.isNotEmpty(result.getRequestKey()))
                            {
                                DataManager.getInstance().setRequestKey(result.getRequestKey());
                                KakaoKlipKit.newInstance().request(HiddenMenuActivity.this, result.getRequestKey());
                            }
                            else
                                Toast.makeText(HiddenMenuActivity.this, "Kilp 연동에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        });

        findViewById(R.id.btn_send_token).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Token send: passes a fixed address, the stored Klaytn address, another fixed
                // address and "1". The outcome is handled as in the other buttons.
                KakaoKlipKit.newInstance().prepareSendToken("0xd19ffd0a9820de2537f61e66194809897b8f906a",
                    DataManager.getInstance().getKlaytnAddress(), "0x18024346128445dd1028dfe2698d364AB897072d", "1", new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>()
                    {
                        @Override
                        public void onResult(AbstractAppToAppDataBuilder.Result result)
                        {
                            LOG.info(">> prepareSendToken.onResult()");
                            LOG.info("  ++ result : " + result);

                            if (result != null && UtilsString.isNotEmpty(result.getRequestKey()))
                            {
                                DataManager.getInstance().setRequestKey(result.getRequestKey());
                                KakaoKlipKit.newInstance().request(HiddenMenuActivity.this, result.getRequestKey());
                            }
                            else
                                Toast.makeText(HiddenMenuActivity.this, "Kilp 연동에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        });

        findViewById(R.id.btn_send_card).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Card send: the argument pattern matches the token send, except that the last
                // string is empty instead of "1".
                KakaoKlipKit.newInstance().prepareSendCard("0x113D6148e2ee1382A4c34bfe89E4ae1eac5c1220",
                    DataManager.getInstance().getKlaytnAddress(), "0x18024346128445dd1028dfe2698d364AB897072d", "", new DataManager.CompletionListener<AbstractAppToAppDataBuilder.Result>()
                    {
                        @Override
                        public void onResult(AbstractAppToAppDataBuilder.Result result)
                        {
                            LOG.info(">> prepareSendCard.onResult()");
                            LOG.info("  ++ result : " + result);

                            if (result != null && UtilsString.isNotEmpty(result.getRequestKey()))
                            {
                                DataManager.getInstance().setRequestKey(result.getRequestKey());
                                KakaoKlipKit.newInstance().request(HiddenMenuActivity.this, result.getRequestKey());
                            }
                            else
                                Toast.makeText(HiddenMenuActivity.this, "Kilp 연동에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        });
    }

    private void fillContents()
    {
        // DataManager must already hold a result, because a null result makes toString() throw.
        // During onCreate that exception is caught and logged.
        theTextViewKlaytnAddress.setText(DataManager.getInstance().getTheKakaoKlipResult().toString());
    }

    @Override
    public void onFetched()
    {
        // The callback carries no data, so the text is re-read from DataManager each time the kit
        // notifies this observer.
        fillContents();
    }
}
