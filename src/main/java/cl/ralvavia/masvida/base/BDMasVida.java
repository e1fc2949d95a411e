/*
 * Keeps the app's local SQLite store: a SQLiteOpenHelper over the file MASVIDA.db, whose nested
 * contract class holds the table and column names and the CREATE and DROP statements for fifteen
 * tables. onCreate builds every table on a new file, while onUpgrade and onDowngrade drop all
 * fifteen and rebuild them empty, so a version change discards stored rows. The public data
 * methods insert one row, empty a table, delete or update by id, or run a query. Most queries hand
 * back an open Cursor that the caller must close; listarAdjuntos and listarDetalleLicencias return
 * lists, and leido returns a boolean, after closing their own cursors. Text values are mostly
 * bound through ? placeholders, while numeric ids and a few other values are written straight into
 * the SQL text.
 */
package cl.ralvavia.masvida.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import cl.ralvavia.masvida.base.BDMasVida.BDMasVidaContract.*;
import cl.ralvavia.masvida.utils.MensajesAdjuntosModel;
import cl.ralvavia.masvida.utils.PagoLicenciasModel;
import cl.ralvavia.masvida.utils.Utils;

import java.util.ArrayList;

/**
 * Instances hold no data of their own; all state lives in the database file, which
 * SQLiteOpenHelper opens lazily and caches on the first getWritableDatabase call.
 */
public class BDMasVida extends SQLiteOpenHelper{

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. Raising it makes
     * the next open call onUpgrade, and lowering it calls onDowngrade; both drop and recreate
     * every table here, so any change wipes local rows.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * Every BDMasVida instance passes the same name to super, so they all open the same file, and
     * rows written through one instance are read back through any other.
     */
    public static final String DATABASE_NAME = "MASVIDA.db";

    public BDMasVida(Context context) {
        // The null CursorFactory gives default cursors. The constructor does not touch the file;
        // the first getWritableDatabase call opens or creates it and runs onCreate when the file
        // is new.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Column constants are used verbatim in hand-built SQL, both in the DDL below and in every
     * query. Changing a value without raising DATABASE_VERSION leaves installed files with the old
     * table shape, because the helper calls onCreate by itself just when the file is new.
     */
    public final class BDMasVidaContract {


        /**
         * ID is INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. Inserting an ID
         * that already exists fails with a constraint error, and inserting NULL lets SQLite assign
         * the next free rowid. ESTADO holds the value passed as leido to setMensajes and is set to
         * 1 by mensajeLeido.
         */
        private static final String SQL_CREATE_MENSAJE =
                " CREATE TABLE " + Mensaje.TABLE_NAME + " ( " +
                        Mensaje.COLUMN_NAME_TITULO + " TEXT" + ", " +
                        Mensaje.COLUMN_NAME_DETALLE + " TEXT" + ", " +
                        Mensaje.COLUMN_NAME_FECHA + " TEXT" + ", " +
                        Mensaje.COLUMN_NAME_ID + " INTEGER PRIMARY KEY" + ", " +
                        Mensaje.COLUMN_NAME_TIPO + " INTEGER" + ", " +
                        Mensaje.COLUMN_NAME_ARCHIVOS + " STRING" + ", " +
                        Mensaje.COLUMN_NAME_URLCONFIRMACION + " STRING" + ", " +
                        Mensaje.COLUMN_NAME_FECHAMUERTE + " STRING" + ", " +
                        Mensaje.COLUMN_NAME_ESTADO + " INTEGER" + ", " +
                        Mensaje.COLUMN_NAME_RESPUESTAMSJ + " TEXT" + " " +
                        " ) ";

        /**
         * IF EXISTS lets onUpgrade run its whole drop list even on a file where this table was
         * never created.
         */
        private static final String SQL_DELETE_MENSAJE =
                "DROP TABLE IF EXISTS " + Mensaje.TABLE_NAME;

        /**
         * MDJ_CORREL is the attachment's own key, so a repeated value is rejected, and MVM_CORREL
         * holds the id of the owning message. No foreign key links the two tables; listarAdjuntos
         * and eliminaAdjuntos filter on MVM_CORREL, and deleting a message leaves its attachments
         * until eliminaAdjuntos runs.
         */
        private static final String SQL_CREATE_MOVILMESS_ADJ =
                "CREATE TABLE " + MensajeAdjunto.TABLE_NAME + " ( "
                        + MensajeAdjunto.COLUMN_NAME_ID + " INTEGER PRIMARY KEY"
                        + ", " + MensajeAdjunto.COLUMN_NAME_IDM + " INTEGER"
                        + ", " + MensajeAdjunto.COLUMN_NAME_NOMBRE + " TEXT"
                        + ", " + MensajeAdjunto.COLUMN_NAME_RUTA + " TEXT"
                        + ", " + MensajeAdjunto.COLUMN_NAME_SIZE + " INTEGER" +
                        "  ) ";

        private static final String SQL_DELETE_MOVILMESS_ADJ =
                "DROP TABLE IF EXISTS " + MensajeAdjunto.TABLE_NAME;

        /**
         * LICENCIA has no key, so the same FOLIO can be inserted more than once. Rows in
         * PAGO_LICENCIA are linked to a licence only by an equal FOLIO text, which
         * listarDetalleLicencias matches.
         */
        private static final String SQL_CREATE_LICENCIA =
                " CREATE TABLE " + Licencia.TABLE_NAME + " ( " +
                        Licencia.COLUMN_NAME_FOLIO + " TEXT" + ", " +
                        Licencia.COLUMN_NAME_FECHA_INICIO + " TEXT" + ", " +
                        Licencia.COLUMN_NAME_FECHA_FIN + " TEXT" + ", " +
                        Licencia.COLUMN_NAME_ESTADO + " TEXT" + ", " +
                        Licencia.COLUMN_NAME_FECHA_PAGO + " TEXT" + ", " +
                        Licencia.COLUMN_NAME_LUGAR + " TEXT" +
                        "  ) ";

        private static final String SQL_DELETE_LICENCIA =
                "DROP TABLE IF EXISTS " + Licencia.TABLE_NAME;


        /**
         * Each licence folio may have several payment rows; DIAS_SUBSIDIO is the one integer
         * column, filled from the int written straight into setPagoLicencias' SQL.
         */
        private static final String SQL_CREATE_PAGO_LICENCIA =
                " CREATE TABLE " + PagoLicencia.TABLE_NAME + " ( " +
                        PagoLicencia.COLUMN_NAME_FOLIO + " TEXT" + ", " +
                        PagoLicencia.COLUMN_NAME_PERIODO + " TEXT" + ", " +
                        PagoLicencia.COLUMN_NAME_DIAS_SUBSIDIO + " INTEGER" + ", " +
                        PagoLicencia.COLUMN_NAME_TIPO_LIQUIDACION + " TEXT" + ", " +
                        PagoLicencia.COLUMN_NAME_TIPO_PAGO + " TEXT" + ", " +
                        PagoLicencia.COLUMN_NAME_MEDIO_PAGO + " TEXT" +
                        "  ) ";

        private static final String SQL_DELETE_PAGO_LICENCIA =
                "DROP TABLE IF EXISTS " + PagoLicencia.TABLE_NAME;

        /**
         * The table name PRESTACIONAFI is also one of the four ULTIMOUPDATE names removed by
         * truncateUltimoUpdatePersonal. The table has no key, so each setPrestaciones call appends
         * a row.
         */
        private static final String SQL_CREATE_PRESTACION =
                "CREATE TABLE " + Prestacion.TABLE_NAME + " ( "
                        + Prestacion.COLUMN_NAME_FECHA + " TEXT"
                        + ", " + Prestacion.COLUMN_NAME_BENEFICIARIO + " TEXT"
                        + ", " + Prestacion.COLUMN_NAME_PRESTADOR + " TEXT"
                        + ", " + Prestacion.COLUMN_NAME_ESPECIALIDADES + " TEXT"
                        + ", " + Prestacion.COLUMN_NAME_DIRECCION + " TEXT" +
                        "  ) ";

        private static final String SQL_DELETE_PRESTACION =
                "DROP TABLE IF EXISTS " + Prestacion.TABLE_NAME;

        /**
         * COMUNA and COMUNAALL share the same three columns and neither has a key, so reloading
         * without truncating first duplicates rows. listaComunaxRegion, listarComunas and
         * getCountComuna read COMUNA, while getNombreComuna and listarComunasAll read COMUNAALL.
         */
        private static final String SQL_CREATE_COMUNA =
                "CREATE TABLE " + Comuna.TABLE_NAME + " ( "
                        + Comuna.COLUMN_NAME_ID + " INTEGER"
                        + ", " + Comuna.COLUMN_NAME_NOMBRE + " TEXT"
                        + ", " + Comuna.COLUMN_NAME_REGION + " INTEGER" +
                        "  ) ";

        /**
         * Kept apart from COMUNA, so setComunasAll and truncateComunasAll never affect the rows
         * that listaComunaxRegion sees.
         */
        private static final String SQL_CREATE_COMUNAALL =
                "CREATE TABLE " + ComunaAll.TABLE_NAME + " ( "
                        + ComunaAll.COLUMN_NAME_ID + " INTEGER"
                        + ", " + ComunaAll.COLUMN_NAME_NOMBRE + " TEXT"
                        + ", " + ComunaAll.COLUMN_NAME_REGION + " INTEGER" +
                        "  ) ";

        private static final String SQL_DELETE_COMUNA =
                "DROP TABLE IF EXISTS " + Comuna.TABLE_NAME;

        private static final String SQL_DELETE_COMUNAALL =
                "DROP TABLE IF EXISTS " + ComunaAll.TABLE_NAME;

        /**
         * ID is the key, so each branch id can be inserted once until truncateSucursal runs.
         * COMUNA is declared TEXT although listarSucComunas filters it with an integer; SQLite's
         * affinity rules make that comparison work on text.
         */
        private static final String SQL_CREATE_SUCURSAL =
                "CREATE TABLE " + Sucursal.TABLE_NAME + " ( "
                        + Sucursal.COLUMN_NAME_ID + " INTEGER PRIMARY KEY"
                        + ", " + Sucursal.COLUMN_NAME_NOMBRE + " TEXT"
                        + ", " + Sucursal.COLUMN_NAME_TIPO + " TEXT"
                        + ", " + Sucursal.COLUMN_NAME_SERVICIOS + " TEXT"
                        + ", " + Sucursal.COLUMN_NAME_DIRECCION + " TEXT"
                        + ", " + Sucursal.COLUMN_NAME_LATITUD + " DECIMAL"
                        + ", " + Sucursal.COLUMN_NAME_LONGITUD + " DECIMAL"
                        + ", " + Sucursal.COLUMN_NAME_HORARIO + " TEXT"
                        + ", " + Sucursal.COLUMN_NAME_FONO + " TEXT"
                        + ", " + Sucursal.COLUMN_NAME_COMUNA + " TEXT" + "  ) ";

        private static final String SQL_DELETE_SUCURSAL =
                "DROP TABLE IF EXISTS " + Sucursal.TABLE_NAME;

        /**
         * A plain list of message ids that listarMensajes hides. Without a key the same id can be
         * stored twice; eliminaMensajeEliminado deletes all copies at once.
         */
        private static final String SQL_CREATE_MENSAJEELIMINADO =
            "CREATE TABLE " + MensajeEliminado.TABLE_NAME + " ( "
                        + MensajeEliminado.COLUMN_NAME_ID + " INTEGER" + "  ) ";

        public static final String SQL_DELETE_MENSAJEELIMINADO =
                "DROP TABLE IF EXISTS " + MensajeEliminado.TABLE_NAME;

        /**
         * Holds a message id and the local timestamp written by setMensajeLeido; leido only checks
         * whether any row with the id exists.
         */
        private static final String SQL_CREATE_MENSAJELEIDO =
                "CREATE TABLE " + MensajeLeido.TABLE_NAME + " ( "
                        + MensajeLeido.COLUMN_NAME_ID + " INTEGER"
                        + ", " + MensajeLeido.COLUMN_NAME_FECHA + " TEXT" + "  ) ";

        public static final String SQL_DELETE_MENSAJELEIDO =
                "DROP TABLE IF EXISTS " + MensajeLeido.TABLE_NAME;

        /**
         * ID is the key, so repeating setRegiones for an existing id fails until truncateRegiones
         * clears the table. ORDEN is stored but listarRegiones does not sort by it.
         */
        private static final String SQL_CREATE_REGION =
                "CREATE TABLE " + Region.TABLE_NAME + " ( "
                        + Region.COLUMN_NAME_ID + " INTEGER PRIMARY KEY"
                        + ", " + Region.COLUMN_NAME_NOMBRE + " TEXT"
                        + ", " + Region.COLUMN_NAME_SIMBOLO + " TEXT"
                        + ", " +Region.COLUMN_NAME_ORDEN + " INTEGER" + "  ) ";

        private static final String SQL_DELETE_REGION =
                "DROP TABLE IF EXISTS " + Region.TABLE_NAME;

        /**
         * Without a key, repeated ids are kept, and getNombreEspecialidad then returns one row per
         * copy.
         */
        private static final String SQL_CREATE_ESPECIALIDAD =
                "CREATE TABLE " + Especialidad.TABLE_NAME + " ( "
                        + Especialidad.COLUMN_NAME_ID + " INTEGER"
                        + ", " + Especialidad.COLUMN_NAME_NOMBRE + " TEXT" +"  ) ";

        private static final String SQL_DELETE_ESPECIALIDAD =
                "DROP TABLE IF EXISTS " + Especialidad.TABLE_NAME;

        /**
         * ARANCEL is TEXT and is the value getExamen looks up, binding it as a parameter; nothing
         * keeps it unique.
         */
        private static final String SQL_CREATE_EXAMEN =
                "CREATE TABLE " + Examen.TABLE_NAME + " ( "
                        + Examen.COLUMN_NAME_ARANCEL + " TEXT"
                        + ", " + Examen.COLUMN_NAME_NOMBRE + " TEXT" +"  ) ";

        private static final String SQL_DELETE_EXAMEN =
                "DROP TABLE IF EXISTS " + Examen.TABLE_NAME;

        /**
         * No key, so every setUsuario call adds a row; getRut, getExcedente and getNombresUsuario
         * return all rows, leaving it to the reader to pick one, which relies on truncateUsuario
         * running before each reload.
         */
        private static final String SQL_CREATE_USUARIO =
                "CREATE TABLE " + Usuario.TABLE_NAME + " ( "
                        + Usuario.COLUMN_NAME_APATERNO + " TEXT"
                        + ", " + Usuario.COLUMN_NAME_AMATERNO + " TEXT"
                        + ", " + Usuario.COLUMN_NAME_NOMBRES + " TEXT"
                        + ", " + Usuario.COLUMN_NAME_RUT + " TEXT"
                        + ", " + Usuario.COLUMN_NAME_EXCEDENTE + " TEXT" +"  ) ";

        private static final String SQL_DELETE_USUARIO =
                "DROP TABLE IF EXISTS " + Usuario.TABLE_NAME;

        /**
         * Name and date text pairs. Nothing limits a name to one row, so setUltimoUpdate appends
         * and getFechaUltimoUpdate can return several rows for one name.
         */
        private static final String SQL_CREATE_ULTIMOUPDATE =
                "CREATE TABLE "  + UltimoUpdate.TABLE_NAME + " ( "
                        + UltimoUpdate.COLUMN_NAME_NOMBRE + " TEXT"
                        + ", " + UltimoUpdate.COLUMN_NAME_FECHA + " TEXT" + "  ) ";

        private static final String SQL_DELETE_ULTIMOUPDATE =
                "DROP TABLE IF EXISTS " + UltimoUpdate.TABLE_NAME;


        public BDMasVidaContract(){}

        public abstract class Mensaje implements BaseColumns {

            static final String TABLE_NAME = "MENSAJE";
            static final String COLUMN_NAME_TITULO = "TITULO";
            static final String COLUMN_NAME_DETALLE = "DETALLE";
            static final String COLUMN_NAME_FECHA = "FECHA";
            static final String COLUMN_NAME_ID = "ID";
            static final String COLUMN_NAME_TIPO = "TIPO";
            static final String COLUMN_NAME_ARCHIVOS = "ARCHIVOS";
            static final String COLUMN_NAME_URLCONFIRMACION = "URLCONFIRMACION";
            static final String COLUMN_NAME_FECHAMUERTE = "FECHAMUERTE";
            static final String COLUMN_NAME_ESTADO = "ESTADO";
            static final String COLUMN_NAME_RESPUESTAMSJ = "RESPUESTAMSJ";

        }

        public abstract class MensajeAdjunto implements BaseColumns {
            static final String TABLE_NAME = "MOVILMESS_ADJ";
            static final String COLUMN_NAME_ID = "MDJ_CORREL";
            static final String COLUMN_NAME_IDM = "MVM_CORREL";
            static final String COLUMN_NAME_NOMBRE = "MDJ_NOMBRE";
            static final String COLUMN_NAME_RUTA = "MDJ_RUTA";
            static final String COLUMN_NAME_SIZE = "SIZE";
        }

        public abstract class MensajeEliminado implements BaseColumns {
            static final String TABLE_NAME = "MENSAJEELIMINADO";
            static final String COLUMN_NAME_ID = "ID";
        }

        /**
         * COLUMN_NAME_FECHA here has the same value as Mensaje.COLUMN_NAME_FECHA; setMensajeLeido
         * builds its insert with the Mensaje constant and still names this table's FECHA column.
         */
        public abstract class MensajeLeido implements BaseColumns {
            static final String TABLE_NAME = "MENSAJELEIDO";
            static final String COLUMN_NAME_ID = "ID";
            static final String COLUMN_NAME_FECHA = "FECHA";
        }

        public abstract class Licencia implements BaseColumns {

            static final String TABLE_NAME = "LICENCIA";
            static final String COLUMN_NAME_FOLIO = "FOLIO";
            static final String COLUMN_NAME_FECHA_INICIO = "FECHA_INICIO";
            static final String COLUMN_NAME_FECHA_FIN = "FECHA_FIN";
            static final String COLUMN_NAME_ESTADO = "ESTADO";
            static final String COLUMN_NAME_FECHA_PAGO = "FECHA_PAGO";
            static final String COLUMN_NAME_LUGAR = "LUGAR";

        }

        public abstract class PagoLicencia implements BaseColumns {

            static final String TABLE_NAME = "PAGO_LICENCIA";
            static final String COLUMN_NAME_FOLIO = "FOLIO";
            static final String COLUMN_NAME_PERIODO = "PERIODO";
            static final String COLUMN_NAME_DIAS_SUBSIDIO = "DIAS_SUBSIDIO";
            static final String COLUMN_NAME_TIPO_LIQUIDACION = "TIPO_LIQUIDACION";
            static final String COLUMN_NAME_TIPO_PAGO = "TIPO_PAGO";
            static final String COLUMN_NAME_MEDIO_PAGO = "MEDIO_PAGO";
        }

        public abstract class Prestacion implements BaseColumns {
            static final String TABLE_NAME = "PRESTACIONAFI";
            static final String COLUMN_NAME_FECHA = "FECHA";
            static final String COLUMN_NAME_BENEFICIARIO = "BENEFICIARIO";
            static final String COLUMN_NAME_PRESTADOR = "PRESTADOR";
            static final String COLUMN_NAME_ESPECIALIDADES = "ESPECIALIDADES";
            static final String COLUMN_NAME_DIRECCION = "DIRECCION";
        }

        public abstract class Comuna implements BaseColumns {
            static final String TABLE_NAME = "COMUNA";
            static final String COLUMN_NAME_ID = "ID";
            static final String COLUMN_NAME_NOMBRE = "NOMBRE";
            static final String COLUMN_NAME_REGION = "REGION";

        }

        public abstract class ComunaAll implements BaseColumns {
            static final String TABLE_NAME = "COMUNAALL";
            static final String COLUMN_NAME_ID = "ID";
            static final String COLUMN_NAME_NOMBRE = "NOMBRE";
            static final String COLUMN_NAME_REGION = "REGION";

        }

        public abstract class Region implements BaseColumns {
            static final String TABLE_NAME = "REGION";
            static final String COLUMN_NAME_ID = "ID";
            static final String COLUMN_NAME_NOMBRE = "NOMBRE";
            static final String COLUMN_NAME_SIMBOLO = "SIMBOLO";
            static final String COLUMN_NAME_ORDEN = "ORDEN";
        }

        public abstract class Sucursal implements BaseColumns {
            static final String TABLE_NAME = "SUCURSAL";
            static final String COLUMN_NAME_ID = "ID";
            static final String COLUMN_NAME_NOMBRE = "NOMBRE";
            static final String COLUMN_NAME_TIPO = "TIPO";
            static final String COLUMN_NAME_SERVICIOS = "SERVICIOS";
            static final String COLUMN_NAME_DIRECCION = "DIRECCION";
            static final String COLUMN_NAME_LATITUD = "LATITUD";
            static final String COLUMN_NAME_LONGITUD = "LONGITUD";
            static final String COLUMN_NAME_HORARIO = "HORARIO";
            static final String COLUMN_NAME_FONO = "FONO";
            static final String COLUMN_NAME_COMUNA = "COMUNA";
        }

        public abstract class Especialidad implements BaseColumns{
            static final String TABLE_NAME = "ESPECIALIDAD";
            static final String COLUMN_NAME_ID = "ID";
            static final String COLUMN_NAME_NOMBRE = "NOMBRE";

        }

        public abstract class Examen implements BaseColumns{
            static final String TABLE_NAME = "EXAMEN";
            static final String COLUMN_NAME_ARANCEL = "ARANCEL";
            static final String COLUMN_NAME_NOMBRE = "NOMBRE";
        }

        public abstract class Usuario implements BaseColumns{
            static final String TABLE_NAME = "USUARIO";
            static final String COLUMN_NAME_APATERNO = "APATERNO";
            static final String COLUMN_NAME_AMATERNO = "AMATERNO";
            static final String COLUMN_NAME_NOMBRES = "NOMBRES";
            static final String COLUMN_NAME_RUT = "RUT";
            static final String COLUMN_NAME_EXCEDENTE = "EXCEDENTE";
        }

        public abstract class UltimoUpdate implements BaseColumns{
            static final String TABLE_NAME = "ULTIMOUPDATE";
            static final String COLUMN_NAME_NOMBRE = "NOMBRE";
            static final String COLUMN_NAME_FECHA = "FECHA";
        }
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the file is new, so if any statement
     * throws, the whole set rolls back and the next open tries again. No table references another,
     * so the order of these statements has no effect.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BDMasVidaContract.SQL_CREATE_MENSAJE);
        db.execSQL(BDMasVidaContract.SQL_CREATE_LICENCIA);
        db.execSQL(BDMasVidaContract.SQL_CREATE_PAGO_LICENCIA);
        db.execSQL(BDMasVidaContract.SQL_CREATE_PRESTACION);
        db.execSQL(BDMasVidaContract.SQL_CREATE_COMUNA);
        db.execSQL(BDMasVidaContract.SQL_CREATE_COMUNAALL);
        db.execSQL(BDMasVidaContract.SQL_CREATE_SUCURSAL);
        db.execSQL(BDMasVidaContract.SQL_CREATE_REGION);
        db.execSQL(BDMasVidaContract.SQL_CREATE_ESPECIALIDAD);
        db.execSQL(BDMasVidaContract.SQL_CREATE_EXAMEN);
        db.execSQL(BDMasVidaContract.SQL_CREATE_USUARIO);
        db.execSQL(BDMasVidaContract.SQL_CREATE_ULTIMOUPDATE);
        db.execSQL(BDMasVidaContract.SQL_CREATE_MOVILMESS_ADJ);
        db.execSQL(BDMasVidaContract.SQL_CREATE_MENSAJEELIMINADO);
        db.execSQL(BDMasVidaContract.SQL_CREATE_MENSAJELEIDO);
    }

    /**
     * No migration is done: oldVersion and newVersion are ignored, and every table is dropped,
     * including read and deleted marks and update dates, before onCreate rebuilds them empty. With
     * DATABASE_VERSION at 1, this runs just when that constant is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(BDMasVidaContract.SQL_DELETE_MENSAJE);
        db.execSQL(BDMasVidaContract.SQL_DELETE_LICENCIA);
        db.execSQL(BDMasVidaContract.SQL_DELETE_PAGO_LICENCIA);
        db.execSQL(BDMasVidaContract.SQL_DELETE_PRESTACION);
        db.execSQL(BDMasVidaContract.SQL_DELETE_COMUNA);
        db.execSQL(BDMasVidaContract.SQL_DELETE_COMUNAALL);
        db.execSQL(BDMasVidaContract.SQL_DELETE_SUCURSAL);
        db.execSQL(BDMasVidaContract.SQL_DELETE_REGION);
        db.execSQL(BDMasVidaContract.SQL_DELETE_ESPECIALIDAD);
        db.execSQL(BDMasVidaContract.SQL_DELETE_EXAMEN);
        db.execSQL(BDMasVidaContract.SQL_DELETE_USUARIO);
        db.execSQL(BDMasVidaContract.SQL_DELETE_ULTIMOUPDATE);
        db.execSQL(BDMasVidaContract.SQL_DELETE_MOVILMESS_ADJ);
        db.execSQL(BDMasVidaContract.SQL_DELETE_MENSAJEELIMINADO);
        db.execSQL(BDMasVidaContract.SQL_DELETE_MENSAJELEIDO);
        // Recreates the tables within the same helper transaction as the drops, so a failure here
        // also undoes the drops.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's own onDowngrade throws, which would stop the app from opening a file with
     * a higher version; sending it to onUpgrade rebuilds the tables empty instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Always appends; it never replaces an existing row for the same name. String.valueOf turns a
     * null argument into the four-letter text "null", not SQL NULL, and getFechaUltimoUpdate would
     * then return that text.
     */
    public void setUltimoUpdate(String nombre, String fecha){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + BDMasVidaContract.UltimoUpdate.TABLE_NAME
                + " (" + BDMasVidaContract.UltimoUpdate.COLUMN_NAME_NOMBRE
                + ", " + BDMasVidaContract.UltimoUpdate.COLUMN_NAME_FECHA
                + ") VALUES (?, ?)";
        db.execSQL(sql, new Object[]{String.valueOf(nombre), String.valueOf(fecha)});
    }

    /**
     * id and idRegion go into the SQL as decimal digits, while the name is bound: arguments (101,
     * name, 13) produce VALUES (101,?,13) with the name filling the one placeholder.
     */
    public void setComunas(int id, String nombre, int idRegion){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " +Comuna.TABLE_NAME
                + " (" + Comuna.COLUMN_NAME_ID
                + ", " + Comuna.COLUMN_NAME_NOMBRE
                + ", " + Comuna.COLUMN_NAME_REGION
                + ") VALUES (" + id + ",?," + idRegion + ")";
        db.execSQL(sql, new Object[]{String.valueOf(nombre)});
    }

    /**
     * Same insert as setComunas but into COMUNAALL, so loading one table leaves the other
     * untouched.
     */
    public void setComunasAll(int id, String nombre, int idRegion){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " +ComunaAll.TABLE_NAME
                + " (" + ComunaAll.COLUMN_NAME_ID
                + ", " + ComunaAll.COLUMN_NAME_NOMBRE
                + ", " + ComunaAll.COLUMN_NAME_REGION
                + ") VALUES (" + id + ",?," + idRegion + ")";
        db.execSQL(sql, new Object[]{String.valueOf(nombre)});
    }

    /**
     * ID is the table key, so inserting an id already present throws from execSQL. The name and
     * symbol fill the two placeholders in that order; orden is written as digits.
     */
    public void setRegiones(int id, String nombre, String simbolo, int orden){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + Region.TABLE_NAME
                + " (" + Region.COLUMN_NAME_ID
                + ", " + Region.COLUMN_NAME_NOMBRE
                + ", " + Region.COLUMN_NAME_SIMBOLO
                + ", " + Region.COLUMN_NAME_ORDEN
                + ") VALUES (" + id + ",?,?," + orden + ")";
        db.execSQL(sql, new Object[]{String.valueOf(nombre), String.valueOf(simbolo)});
    }

    /**
     * The seven placeholders are filled in column order nombre, tipo, servicios, direccion,
     * horario, fono, idComuna. Latitude and longitude sit between direccion and horario but are
     * written as Double.toString text, so the argument array skips them. For example -33.45
     * becomes -33.45, and 1.0E-5 is also read by SQLite as a number, but NaN or Infinity become
     * words that SQLite takes as column names, and the statement fails.
     */
    public void setSucursales(int id, String nombre, String tipo, String servicios, String direccion, double latitud, double longitud, String horario, String fono,String idComuna){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + Sucursal.TABLE_NAME
                + " (" + Sucursal.COLUMN_NAME_ID
                + ", " + Sucursal.COLUMN_NAME_NOMBRE
                + ", " + Sucursal.COLUMN_NAME_TIPO
                + ", " + Sucursal.COLUMN_NAME_SERVICIOS
                + " ," + Sucursal.COLUMN_NAME_DIRECCION
                + ", " + Sucursal.COLUMN_NAME_LATITUD
                + ", " + Sucursal.COLUMN_NAME_LONGITUD
                + ", " + Sucursal.COLUMN_NAME_HORARIO
                + ", " + Sucursal.COLUMN_NAME_FONO
                + ", " + Sucursal.COLUMN_NAME_COMUNA
                + ") VALUES ("+id+",?,?,?,?,"+latitud+","
                +longitud+",?,?,?)";
        db.execSQL(sql, new Object[]{String.valueOf(nombre), String.valueOf(tipo), String.valueOf(servicios),
                String.valueOf(direccion), String.valueOf(horario), String.valueOf(fono), String.valueOf(idComuna)});
    }

    /**
     * All five values are bound in column order; a null argument is stored as the text "null"
     * because of String.valueOf.
     */
    public void setPrestaciones(String fecha, String beneficiario, String prestador, String especialidades, String direccion){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + Prestacion.TABLE_NAME
                + " (" + Prestacion.COLUMN_NAME_FECHA
                + ", " + Prestacion.COLUMN_NAME_BENEFICIARIO
                + ", " + Prestacion.COLUMN_NAME_PRESTADOR
                + ", " + Prestacion.COLUMN_NAME_ESPECIALIDADES
                + ", " + Prestacion.COLUMN_NAME_DIRECCION
                + ") VALUES (?, ?, ?, ?, ?)";
        db.execSQL(sql, new Object[]{String.valueOf(fecha), String.valueOf(beneficiario), String.valueOf(prestador),
                String.valueOf(especialidades), String.valueOf(direccion)});
    }

    /**
     * The Long is concatenated, so a null id becomes the SQL literal null and stores a NULL row.
     * Because NOT IN over a list containing NULL is never true, one such row would make
     * listarMensajes return no messages at all.
     */
    public void setMensajeEliminado(Long id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + BDMasVidaContract.MensajeEliminado.TABLE_NAME
                + " (" + BDMasVidaContract.MensajeEliminado.COLUMN_NAME_ID
                + ") VALUES ("+id+")";
        db.execSQL(sql);
    }

    /**
     * The timestamp is the Utils date and time joined by one space and written into the SQL as a
     * single-quoted literal; the id is concatenated like in setMensajeEliminado. Calling this
     * twice for one id stores two rows.
     */
    public void setMensajeLeido(Long id){
        SQLiteDatabase db = this.getWritableDatabase();
        String fecha = Utils.getCurrentDate()+" "+ Utils.getCurrentTime();
        String sql = "INSERT INTO " + BDMasVidaContract.MensajeLeido.TABLE_NAME
                + " (" + BDMasVidaContract.MensajeLeido.COLUMN_NAME_ID
                + ", " + Mensaje.COLUMN_NAME_FECHA
                + ") VALUES ("+id+", '"+fecha+"')";
        db.execSQL(sql);
    }

    /**
     * Seven placeholders take titulo, detalle, fecha, arch, urlconf, fechaFin and respuestamsj in
     * that order; id, tipo and leido are concatenated between them, and leido lands in ESTADO. A
     * null id writes NULL into the INTEGER PRIMARY KEY, so SQLite assigns a new rowid; an id
     * already stored makes execSQL throw a constraint exception.
     */
    public void setMensajes(String titulo, String detalle, String fecha, Long id, int tipo,String arch, String urlconf, String fechaFin, int leido, String respuestamsj){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + BDMasVidaContract.Mensaje.TABLE_NAME
                + " (" + BDMasVidaContract.Mensaje.COLUMN_NAME_TITULO
                + ", " + Mensaje.COLUMN_NAME_DETALLE
                + ", " + Mensaje.COLUMN_NAME_FECHA
                + ", " + Mensaje.COLUMN_NAME_ID
                + ", " + Mensaje.COLUMN_NAME_TIPO
                + ", " + Mensaje.COLUMN_NAME_ARCHIVOS
                + ", " + Mensaje.COLUMN_NAME_URLCONFIRMACION
                + ", " + Mensaje.COLUMN_NAME_FECHAMUERTE
                + ", " + Mensaje.COLUMN_NAME_ESTADO
                + ", " + Mensaje.COLUMN_NAME_RESPUESTAMSJ
                + ") VALUES ( ?, ?, ?, "
                + id + ", " + tipo + ", ?, ?, ?, " + leido + ", ?)";
        db.execSQL(sql, new Object[]{String.valueOf(titulo), String.valueOf(detalle), String.valueOf(fecha),
                String.valueOf(arch), String.valueOf(urlconf), String.valueOf(fechaFin), String.valueOf(respuestamsj)});
    }

    /**
     * idAdj is the table key, so reusing it throws; idM ties the attachment to a message id and
     * size is written as a long literal. Nombre and ruta fill the two placeholders.
     */
    public void setMensajesAdj(long idAdj, long idM, String nombre, String ruta,long size){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO "+ MensajeAdjunto.TABLE_NAME+" ("
                + MensajeAdjunto.COLUMN_NAME_ID + ", "
                + MensajeAdjunto.COLUMN_NAME_IDM + ", "
                + MensajeAdjunto.COLUMN_NAME_NOMBRE + ", "
                + MensajeAdjunto.COLUMN_NAME_RUTA + ", "
                + MensajeAdjunto.COLUMN_NAME_SIZE
                + ")VALUES ( "+idAdj+", "+idM+", ?, ?, "+size+")";
        db.execSQL(sql, new Object[]{String.valueOf(nombre), String.valueOf(ruta)});
    }

    /**
     * The six values are bound in column order; the parameter fecha lands in FECHA_PAGO.
     */
    public void setLicencias(String folio, String inicio, String fin, String estado, String fecha, String lugar){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO "+ Licencia.TABLE_NAME+" ("
                + Licencia.COLUMN_NAME_FOLIO + ", "
                + Licencia.COLUMN_NAME_FECHA_INICIO + ", "
                + Licencia.COLUMN_NAME_FECHA_FIN + ", "
                + Licencia.COLUMN_NAME_ESTADO + ", "
                + Licencia.COLUMN_NAME_FECHA_PAGO + ", "
                + Licencia.COLUMN_NAME_LUGAR
                + ")VALUES ( ?, ?, ?, ?, ?, ?)";
        db.execSQL(sql, new Object[]{String.valueOf(folio), String.valueOf(inicio), String.valueOf(fin),
                String.valueOf(estado), String.valueOf(fecha), String.valueOf(lugar)});
    }

    /**
     * dias is concatenated as an integer literal between the bound folio/periodo and
     * liq/pago/medio, so the array holds five strings for five placeholders.
     */
    public void setPagoLicencias(String folio, String periodo, int dias, String liq, String pago, String medio){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO "+ PagoLicencia.TABLE_NAME+" ("
                + PagoLicencia.COLUMN_NAME_FOLIO + ", "
                + PagoLicencia.COLUMN_NAME_PERIODO + ", "
                + PagoLicencia.COLUMN_NAME_DIAS_SUBSIDIO + ", "
                + PagoLicencia.COLUMN_NAME_TIPO_LIQUIDACION + ", "
                + PagoLicencia.COLUMN_NAME_TIPO_PAGO + ", "
                + PagoLicencia.COLUMN_NAME_MEDIO_PAGO
                + ")VALUES (?, ?, " + dias + ", ?, ?, ?)";
        db.execSQL(sql, new Object[]{String.valueOf(folio), String.valueOf(periodo), String.valueOf(liq),
                String.valueOf(pago), String.valueOf(medio)});
    }

    /**
     * The id is written as digits and the name bound; with no key on ESPECIALIDAD, repeated ids
     * are kept.
     */
    public void setEspecialidad(int id, String nombre){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO "+ Especialidad.TABLE_NAME+" ("
                + Especialidad.COLUMN_NAME_ID + ", "
                + Especialidad.COLUMN_NAME_NOMBRE
                + ")VALUES ( "+id+", ?)";
        db.execSQL(sql, new Object[]{String.valueOf(nombre)});
    }

    /**
     * Both values bound; ARANCEL is later matched exactly as text by getExamen.
     */
    public void setExamen(String arancel, String nombre){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO "+ Examen.TABLE_NAME+" ("
                + Examen.COLUMN_NAME_ARANCEL + ", "
                + Examen.COLUMN_NAME_NOMBRE
                + ")VALUES (?, ?)";
        db.execSQL(sql, new Object[]{String.valueOf(arancel), String.valueOf(nombre)});
    }

    /**
     * Five bound values in column order; each call adds a row rather than replacing the previous
     * user.
     */
    public void setUsuario(String apaterno, String amaterno, String nombres,String rut, String excedente){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO "+ Usuario.TABLE_NAME+" ("
                + Usuario.COLUMN_NAME_APATERNO + ", "
                + Usuario.COLUMN_NAME_AMATERNO + ", "
                + Usuario.COLUMN_NAME_NOMBRES + ", "
                + Usuario.COLUMN_NAME_RUT +", "
                + Usuario.COLUMN_NAME_EXCEDENTE
                + ")VALUES (?, ?, ?, ?, ?)";
        db.execSQL(sql, new Object[]{String.valueOf(apaterno), String.valueOf(amaterno), String.valueOf(nombres),
                String.valueOf(rut), String.valueOf(excedente)});
    }

    /**
     * The truncate methods run DELETE without a WHERE clause: all rows go but the table stays,
     * unlike onUpgrade's DROP. Each is its own statement, with no surrounding transaction.
     */
    public void truncateComunas(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Comuna.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncateComunasAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ ComunaAll.TABLE_NAME;
        db.execSQL(sql);
    }

    /**
     * Removes every update date, including ones for catalog tables; truncateUltimoUpdatePersonal
     * removes just four names.
     */
    public void truncateUltimoUpdate(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ UltimoUpdate.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncateRegiones(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Region.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncateSucursal(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Sucursal.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncatePrestacion(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Prestacion.TABLE_NAME;
        db.execSQL(sql);
    }

    /**
     * Only MENSAJE is cleared; attachments, deleted ids and read marks stay until their own
     * truncate or delete methods run.
     */
    public void truncateMensaje(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Mensaje.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncateMensajeEliminado(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ MensajeEliminado.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncateMensajeAdjunto(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ MensajeAdjunto.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncateLicencia(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Licencia.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncatePagoLicencia(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ PagoLicencia.TABLE_NAME;
        db.execSQL(sql);
    }

    public void truncateEspecialidad(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Especialidad.TABLE_NAME;
        db.execSQL(sql);
    }
    public void truncateExamen(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Examen.TABLE_NAME;
        db.execSQL(sql);
    }
    public void truncateUsuario(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "+ Usuario.TABLE_NAME;
        db.execSQL(sql);
    }

    /**
     * Column indexes follow the SELECT order: 0 TITULO, 1 DETALLE, 2 FECHA, 3 ID, 4 ESTADO, 5
     * TIPO, 6 RESPUESTAMSJ. ARCHIVOS, URLCONFIRMACION and FECHAMUERTE are not read. Deleted ids
     * are included here; the caller closes the cursor.
     */
    public Cursor listarMensajesAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Mensaje.COLUMN_NAME_TITULO
                +", " + Mensaje.COLUMN_NAME_DETALLE
                +", " + Mensaje.COLUMN_NAME_FECHA
                +", " + Mensaje.COLUMN_NAME_ID
                +", " + Mensaje.COLUMN_NAME_ESTADO
                +", " + Mensaje.COLUMN_NAME_TIPO
                +", " + Mensaje.COLUMN_NAME_RESPUESTAMSJ
                + " FROM " + Mensaje.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    /**
     * Same columns and indexes as listarMensajesAll, minus messages whose ID appears in
     * MENSAJEELIMINADO. For example, with messages 5 and 7 and a deleted row 7, only message 5 is
     * returned.
     */
    public Cursor listarMensajes(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Mensaje.COLUMN_NAME_TITULO
                +", " + Mensaje.COLUMN_NAME_DETALLE
                +", " + Mensaje.COLUMN_NAME_FECHA
                +", " + Mensaje.COLUMN_NAME_ID
                +", " + Mensaje.COLUMN_NAME_ESTADO
                +", " + Mensaje.COLUMN_NAME_TIPO
                +", " + Mensaje.COLUMN_NAME_RESPUESTAMSJ
                + " FROM " + Mensaje.TABLE_NAME
                + " WHERE " + Mensaje.COLUMN_NAME_ID + " NOT IN (SELECT "
                + BDMasVidaContract.MensajeEliminado.COLUMN_NAME_ID
                + " FROM " + BDMasVidaContract.MensajeEliminado.TABLE_NAME +")";
        return  db.rawQuery(sql, null);
    }

    /**
     * Returns a cursor with one column, the ID; the caller closes it.
     */
    public Cursor listarMensajesEliminados(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + BDMasVidaContract.MensajeEliminado.COLUMN_NAME_ID
                + " FROM " + BDMasVidaContract.MensajeEliminado.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    /**
     * Column 0 is the id and column 1 the timestamp text from setMensajeLeido; duplicate ids
     * appear once per stored row.
     */
    public Cursor listarMensajesLeidos(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + BDMasVidaContract.MensajeLeido.COLUMN_NAME_ID
                + ", " + BDMasVidaContract.MensajeLeido.COLUMN_NAME_FECHA
                + " FROM " + BDMasVidaContract.MensajeLeido.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    /**
     * idm is concatenated, and each row becomes a model built from columns 0 to 4 in SELECT order:
     * attachment id, message id, name, path, size. When nothing matches, moveToFirst is false and
     * the empty list is returned; the cursor is closed on both paths.
     */
    public ArrayList<MensajesAdjuntosModel> listarAdjuntos(long idm) {
        ArrayList<MensajesAdjuntosModel> mensajesAdjuntosModels = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + MensajeAdjunto.COLUMN_NAME_ID
                +", " + MensajeAdjunto.COLUMN_NAME_IDM
                +", " + MensajeAdjunto.COLUMN_NAME_NOMBRE
                +", " + MensajeAdjunto.COLUMN_NAME_RUTA
                +", " + MensajeAdjunto.COLUMN_NAME_SIZE
                + " FROM " + MensajeAdjunto.TABLE_NAME
                +" WHERE "+ MensajeAdjunto.COLUMN_NAME_IDM
                +" = "+idm;
        Cursor c = db.rawQuery(sql, null);
        if(c.moveToFirst()){
            do{
                MensajesAdjuntosModel mensajesAdjunto = new MensajesAdjuntosModel(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getLong(4));
                mensajesAdjuntosModels.add(mensajesAdjunto);
            }while(c.moveToNext());
        }
        c.close();
        return mensajesAdjuntosModels;
    }

    /**
     * Removes just the MENSAJE row; attachments and marks for the id remain. A null id produces ID
     * = null, which is never true in SQL, so nothing is deleted.
     */
    public void eliminaMensaje(Long id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + Mensaje.TABLE_NAME +
                " WHERE " + Mensaje.COLUMN_NAME_ID + " = "+id;
        db.execSQL(sql);
    }

    /**
     * Deletes every copy of the id, which makes the message visible again in listarMensajes.
     */
    public void eliminaMensajeEliminado(Long id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + MensajeEliminado.TABLE_NAME +
                " WHERE " + MensajeEliminado.COLUMN_NAME_ID + " = "+id;
        db.execSQL(sql);
    }

    /**
     * Removes all read marks for the id, so leido returns false afterwards.
     */
    public void eliminaMensajeLeido(Long id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + MensajeLeido.TABLE_NAME +
                " WHERE " + MensajeLeido.COLUMN_NAME_ID + " = "+id;
        db.execSQL(sql);
    }

    /**
     * Matches on the message id column (MVM_CORREL), not the attachment key, so every attachment
     * of that message is removed.
     */
    public void eliminaAdjuntos(Long id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + MensajeAdjunto.TABLE_NAME +
                " WHERE " + MensajeAdjunto.COLUMN_NAME_IDM +
                " = "+id;
        db.execSQL(sql);
    }

    /**
     * The update sets ESTADO to 1 for the matching ID; the count of changed rows is ignored, so an
     * unknown id does nothing and reports nothing.
     */
    public void mensajeLeido(Long id){
        ContentValues contentValues = new ContentValues();
        contentValues.put(Mensaje.COLUMN_NAME_ESTADO, 1);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(Mensaje.TABLE_NAME,contentValues,Mensaje.COLUMN_NAME_ID+" = "+id,null);
    }

    /**
     * True when at least one MENSAJELEIDO row has the id, so duplicates make no difference. The
     * cursor is closed in both branches before returning.
     */
    public boolean leido(Long id){
        boolean es = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + BDMasVidaContract.MensajeLeido.COLUMN_NAME_ID
                + " FROM " + BDMasVidaContract.MensajeLeido.TABLE_NAME
                + " WHERE " + BDMasVidaContract.MensajeLeido.COLUMN_NAME_ID
                + " = " + id;
        Cursor c = db.rawQuery(sql, null);
        if(c.moveToFirst()){
            es = true;
            c.close();
        }else {
            c.close();
        }
        return es;
    }

    /**
     * ContentValues binds msj as a value, so unlike the set methods a null msj is stored as SQL
     * NULL rather than the text "null". An id with no row is silently ignored.
     */
    public void responderMsj(Long id, String msj){
        ContentValues contentValues = new ContentValues();
        contentValues.put(Mensaje.COLUMN_NAME_RESPUESTAMSJ, msj);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(Mensaje.TABLE_NAME,contentValues,Mensaje.COLUMN_NAME_ID+" = "+id,null);
    }

    /**
     * Reads PRESTACIONAFI in the order FECHA, BENEFICIARIO, PRESTADOR, ESPECIALIDADES, DIRECCION
     * as indexes 0 to 4; the caller closes the cursor.
     */
    public Cursor listarPrestadores(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Prestacion.COLUMN_NAME_FECHA
                + ", " + Prestacion.COLUMN_NAME_BENEFICIARIO
                + ", " + Prestacion.COLUMN_NAME_PRESTADOR
                + ", " + Prestacion.COLUMN_NAME_ESPECIALIDADES
                + ", " + Prestacion.COLUMN_NAME_DIRECCION
                + " FROM " + Prestacion.TABLE_NAME;
        return db.rawQuery(sql,null);
    }

    /**
     * Indexes 0 to 5 follow the SELECT: FOLIO, FECHA_INICIO, FECHA_FIN, ESTADO, FECHA_PAGO, LUGAR.
     */
    public Cursor listarLicencias(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Licencia.COLUMN_NAME_FOLIO
                + ", " + Licencia.COLUMN_NAME_FECHA_INICIO
                + ", " + Licencia.COLUMN_NAME_FECHA_FIN
                + ", " + Licencia.COLUMN_NAME_ESTADO
                + ", " + Licencia.COLUMN_NAME_FECHA_PAGO
                + ", " + Licencia.COLUMN_NAME_LUGAR
                + " FROM " + Licencia.TABLE_NAME;
        return db.rawQuery(sql,null);
    }

    /**
     * The folio is bound, so it is compared as exact text; a null folio becomes the text "null"
     * through String.valueOf. DIAS_SUBSIDIO at index 2 is read with getInt and the other five
     * columns as strings, in SELECT order; the cursor is closed before the list, possibly empty,
     * is returned.
     */
    public ArrayList<PagoLicenciasModel> listarDetalleLicencias(String folio) {
        ArrayList<PagoLicenciasModel> detalleLicencia = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + PagoLicencia.COLUMN_NAME_FOLIO
                +", " + PagoLicencia.COLUMN_NAME_PERIODO
                +", " + PagoLicencia.COLUMN_NAME_DIAS_SUBSIDIO
                +", " + PagoLicencia.COLUMN_NAME_TIPO_LIQUIDACION
                +", " + PagoLicencia.COLUMN_NAME_TIPO_PAGO
                +", " + PagoLicencia.COLUMN_NAME_MEDIO_PAGO
                + " FROM " + PagoLicencia.TABLE_NAME
                +" WHERE "+ PagoLicencia.COLUMN_NAME_FOLIO
                +" = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(folio)});
        if(c.moveToFirst()){
            do{
                PagoLicenciasModel licenciasModel = new PagoLicenciasModel(
                        c.getString(0)
                        ,c.getString(1)
                        ,c.getInt(2)
                        ,c.getString(3)
                        ,c.getString(4)
                        ,c.getString(5));
                detalleLicencia.add(licenciasModel);
            }while(c.moveToNext());
        }
        c.close();
        return detalleLicencia;
    }

    /**
     * Indexes 0 to 9 run from ID to COMUNA in the order selected; 5 and 6 are the coordinates.
     */
    public Cursor listarSucursales(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Sucursal.COLUMN_NAME_ID
                + ", " + Sucursal.COLUMN_NAME_NOMBRE
                + ", " + Sucursal.COLUMN_NAME_TIPO
                + ", " + Sucursal.COLUMN_NAME_SERVICIOS
                + ", " + Sucursal.COLUMN_NAME_DIRECCION
                + ", " + Sucursal.COLUMN_NAME_LATITUD
                + ", " + Sucursal.COLUMN_NAME_LONGITUD
                + ", " + Sucursal.COLUMN_NAME_HORARIO
                + ", " + Sucursal.COLUMN_NAME_FONO
                + ", " + Sucursal.COLUMN_NAME_COMUNA
                + " FROM " + Sucursal.TABLE_NAME;

        return db.rawQuery(sql, null);
    }

    /**
     * COMUNA is a TEXT column and the id is a bare integer literal, so SQLite converts the literal
     * to text before comparing: id 13101 matches a stored '13101', but a value stored with a
     * leading zero would not match.
     */
    public Cursor listarSucComunas(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Sucursal.COLUMN_NAME_ID
                + ", " + Sucursal.COLUMN_NAME_NOMBRE
                + ", " + Sucursal.COLUMN_NAME_TIPO
                + ", " + Sucursal.COLUMN_NAME_SERVICIOS
                + ", " + Sucursal.COLUMN_NAME_DIRECCION
                + ", " + Sucursal.COLUMN_NAME_LATITUD
                + ", " + Sucursal.COLUMN_NAME_LONGITUD
                + ", " + Sucursal.COLUMN_NAME_HORARIO
                + ", " + Sucursal.COLUMN_NAME_FONO
                + ", " + Sucursal.COLUMN_NAME_COMUNA
                + " FROM " + Sucursal.TABLE_NAME
                + " WHERE " + Sucursal.COLUMN_NAME_COMUNA
                + " =" + id ;
        return db.rawQuery(sql, null);
    }

    /**
     * No ORDER BY is used, so rows come back in table order and sorting by ORDEN (index 3) is left
     * to the reader.
     */
    public Cursor listarRegiones(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Region.COLUMN_NAME_ID
                + ", " + Region.COLUMN_NAME_NOMBRE
                + ", " + Region.COLUMN_NAME_SIMBOLO
                + ", " + Region.COLUMN_NAME_ORDEN
                + " FROM " + Region.TABLE_NAME;
        return db.rawQuery(sql, null);
    }

    /**
     * Reads COMUNA, not COMUNAALL; indexes are ID, NOMBRE, REGION.
     */
    public Cursor listarComunas(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Comuna.COLUMN_NAME_ID
                + ", " + Comuna.COLUMN_NAME_NOMBRE
                + ", " + Comuna.COLUMN_NAME_REGION
                + " FROM " + Comuna.TABLE_NAME;
        return db.rawQuery(sql, null);
    }

    public Cursor listarComunasAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + ComunaAll.COLUMN_NAME_ID
                + ", " + ComunaAll.COLUMN_NAME_NOMBRE
                + ", " + ComunaAll.COLUMN_NAME_REGION
                + " FROM " + ComunaAll.TABLE_NAME;
        return db.rawQuery(sql, null);
    }

    /**
     * Returns just ID and NOMBRE for rows of COMUNA whose REGION equals the integer; a region with
     * no comunas yields an empty cursor.
     */
    public Cursor listaComunaxRegion(int region){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Comuna.COLUMN_NAME_ID
                + ", " + Comuna.COLUMN_NAME_NOMBRE
                + " FROM " + Comuna.TABLE_NAME
                + " WHERE " + Comuna.COLUMN_NAME_REGION
                + "=" + region;
        return db.rawQuery(sql, null);
    }

    public Cursor listarEspecialidad(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Especialidad.COLUMN_NAME_ID
                + ", " + Especialidad.COLUMN_NAME_NOMBRE
                + " FROM " + Especialidad.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    public Cursor listarExamen(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Examen.COLUMN_NAME_ARANCEL
                + ", " + Examen.COLUMN_NAME_NOMBRE
                + " FROM " + Examen.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    /**
     * Looks the name up in COMUNAALL, not COMUNA. An unknown id returns an empty cursor, so the
     * reader has to check moveToFirst before reading column 0.
     */
    public Cursor getNombreComuna(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + ComunaAll.COLUMN_NAME_NOMBRE
                + " FROM " + ComunaAll.TABLE_NAME
                + " WHERE " + ComunaAll.COLUMN_NAME_ID
                +" = " + id;
        return  db.rawQuery(sql, null);
    }

    /**
     * One row per ESPECIALIDAD row with that id; none when the id is missing.
     */
    public Cursor getNombreEspecialidad(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Especialidad.COLUMN_NAME_NOMBRE
                + " FROM " + Especialidad.TABLE_NAME
                + " WHERE " + Especialidad.COLUMN_NAME_ID
                +" = " + id;
        return  db.rawQuery(sql, null);
    }

    /**
     * The arancel is bound and compared as exact text against ARANCEL.
     */
    public Cursor getExamen(String arancel){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Examen.COLUMN_NAME_NOMBRE
                + " FROM " + Examen.TABLE_NAME
                + " WHERE " + Examen.COLUMN_NAME_ARANCEL
                +" = ?";
        return  db.rawQuery(sql, new String[]{String.valueOf(arancel)});
    }

    /**
     * Column 0 is NOMBRES alone, without the surnames, then RUT and EXCEDENTE; one row per stored
     * user.
     */
    public Cursor getNombresUsuario(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Usuario.COLUMN_NAME_NOMBRES
                +", " + Usuario.COLUMN_NAME_RUT
                +", " + Usuario.COLUMN_NAME_EXCEDENTE
                + " FROM " + Usuario.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    public Cursor getRut(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Usuario.COLUMN_NAME_RUT
                + " FROM " + Usuario.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    public Cursor getExcedente(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + Usuario.COLUMN_NAME_EXCEDENTE
                + " FROM " + Usuario.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    /**
     * The count cursors always hold one row, with the number in column 0, even for an empty table
     * (value 0); the caller must move to the first row before reading it.
     */
    public Cursor getCountEspecialidad(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT count(*) FROM " + Especialidad.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    public Cursor getCountExamen(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT count(*) FROM " + Examen.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    public Cursor getCountComuna(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT count(*) FROM " + Comuna.TABLE_NAME;
        return  db.rawQuery(sql, null);
    }

    /**
     * The name is bound and matched exactly; zero rows mean no date stored, and several rows can
     * appear because setUltimoUpdate appends.
     */
    public Cursor getFechaUltimoUpdate(String tabla){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT " + UltimoUpdate.COLUMN_NAME_FECHA
                + " FROM " + UltimoUpdate.TABLE_NAME
                +" WHERE " +UltimoUpdate.COLUMN_NAME_NOMBRE
                +" = ?";
        return  db.rawQuery(sql, new String[]{String.valueOf(tabla)});
    }

    /**
     * The four names are the table names of USUARIO, MENSAJE, LICENCIA and PRESTACIONAFI, so these
     * dates go while the catalog tables' dates remain. Each delete runs on its own, so if one
     * throws, the earlier ones have already taken effect.
     */
    public void truncateUltimoUpdatePersonal(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + BDMasVidaContract.UltimoUpdate.TABLE_NAME
                +" WHERE " +UltimoUpdate.COLUMN_NAME_NOMBRE
                +" = 'USUARIO'";
        db.execSQL(sql);

        sql = "DELETE FROM " + BDMasVidaContract.UltimoUpdate.TABLE_NAME
                +" WHERE " +UltimoUpdate.COLUMN_NAME_NOMBRE
                +" = 'MENSAJE'";
        db.execSQL(sql);

        sql = "DELETE FROM " + BDMasVidaContract.UltimoUpdate.TABLE_NAME
                +" WHERE " +UltimoUpdate.COLUMN_NAME_NOMBRE
                +" = 'LICENCIA'";
        db.execSQL(sql);

        sql = "DELETE FROM " + BDMasVidaContract.UltimoUpdate.TABLE_NAME
                +" WHERE " +UltimoUpdate.COLUMN_NAME_NOMBRE
                +" = 'PRESTACIONAFI'";
        db.execSQL(sql);
    }

    /**
     * Clears the user's own data and its four update dates, in this order, each call as a separate
     * statement. COMUNA, COMUNAALL, REGION, SUCURSAL, ESPECIALIDAD, EXAMEN and MENSAJELEIDO keep
     * their rows.
     */
    public void truncateAll() {
        truncateLicencia();
        truncatePagoLicencia();
        truncateMensaje();
        truncateMensajeEliminado();
        truncateMensajeAdjunto();
        truncatePrestacion();
        truncateUsuario();
        truncateUltimoUpdatePersonal();
    }
}
