package seltafen.quaretor.helpers;

import android.location.LocationManager;

public class Gps
{

    public static final int GPS = 0;

    public static final int NETWORKS= 1;



    /**
     * Returns 1 if the provider is enabled, 0 if disabled, and 2 if it could not be checked or
     * tiporeceptor is neither GPS nor NETWORKS.
     */
    public static int validarReceptor(LocationManager locManager, int tiporeceptor)
    {

        // Comprobar activación del localizador GPS

        boolean isGPSEnabled = false;

        int resultado = 2;

        switch (tiporeceptor)
        {

            case GPS:

                try
                {

                    isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    resultado = isGPSEnabled ? 1 : 0;

                }

                catch(Exception ex)
                {

                    // Queda resultado 2: no se ha podido verificar la situación del receptor gps

                }

                break;

            case NETWORKS:

                try
                {

                    isGPSEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    resultado = isGPSEnabled ? 1 : 0;

                }

                catch(Exception ex)
                {

                    // Queda resultado 2: no se ha podido verificar la situación del receptor de redes

                }

                break;

        }

        return resultado;

    }


}
